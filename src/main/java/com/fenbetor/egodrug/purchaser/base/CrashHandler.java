/*
 * Writes the stack trace of an uncaught exception to a file under the app's files directory, then
 * passes the exception on to the handler that was the default before. One shared instance is made
 * lazily, and init(Context) must run before any crash, since saving reads the stored context.
 */
package com.fenbetor.egodrug.purchaser.base;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches exceptions no thread handles: writes the stack trace to files/crash/crash-<time>.log and
 * then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The previous handler is read before this one is set, so it can still be called after the
        // log is written.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashLog(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Throwable ex) {
        // Uses the context from init; the log goes into a crash subfolder, which is created on
        // first use, and nothing is written if it cannot be made.
        File dir = new File(context.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Locale.US keeps ASCII digits in the file name on any device locale; two crashes in the
        // same second get the same name.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            ex.printStackTrace(writer);
        } catch (Exception e) {
            // A write failure is only logged, so uncaughtException still reaches the previous
            // handler.
            Log.e(TAG, "crash log not written", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
