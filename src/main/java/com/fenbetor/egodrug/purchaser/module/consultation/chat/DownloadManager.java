/*
 * Fetches one remote file to a local path on a single background thread shared through the lazily
 * created instance, so downloads run one at a time in the order they are requested. Each job
 * reports onStart first and ends with onFail or onComplete, with onProgress calls possibly in
 * between. Bytes go to a sibling ".part" file that is renamed onto the target only after the whole
 * stream has been written, so this code never leaves a half-written file at the target path.
 * Callbacks arrive off the main thread, so a listener that updates views has to post back to it.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.chat;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a chat file (e.g. a consultation voice clip) from the chat server (any URL the chat
 * client reports for it) to a local path on a worker thread. The file's share secret, when there is one, goes in the "share-secret" header.
 * The listener is called on that worker thread.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so two threads calling at once cannot each create an instance and split
     * downloads across two executors.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * The listener is called unconditionally, starting with onStart, so it must not be null.
     */
    public void download(final String url, final String secret, final String localPath,
                         final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                // Checked on the worker thread after onStart, so an empty url or path still
                // reports a start and then a fail.
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
                    listener.onFail("no file to download");
                    return;
                }
                File target = new File(localPath);
                File part = new File(localPath + ".part");
                URLConnection connection = null;
                try {
                    connection = new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(60000);
                    connection.setRequestProperty("Accept", "application/octet-stream");
                    if (!TextUtils.isEmpty(secret)) {
                        connection.setRequestProperty("share-secret", secret);
                    }
                    // getResponseCode sends the request, so the timeouts and headers above must be
                    // set before it. Non-HTTP connections skip the check and are read as if they
                    // had succeeded.
                    int code = connection instanceof HttpURLConnection
                            ? ((HttpURLConnection) connection).getResponseCode() : HttpURLConnection.HTTP_OK;
                    if (code != HttpURLConnection.HTTP_OK) {
                        listener.onFail("HTTP " + code);
                        return;
                    }
                    File dir = target.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    // This is -1 when the server gives no length; in that case no progress is
                    // reported at all.
                    long total = connection.getContentLength();
                    long read = 0;
                    int lastPercent = -1;
                    InputStream in = connection.getInputStream();
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(part);
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            read += n;
                            if (total > 0) {
                                // Whole percent of bytes so far, reported only when it changes.
                                // With a total of 20000, 8192 bytes read gives 40 and 16384 gives
                                // 81.
                                int percent = (int) (read * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    listener.onProgress(percent);
                                }
                            }
                        }
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                        in.close();
                    }
                    if (!part.renameTo(target)) {
                        listener.onFail("cannot write " + localPath);
                        return;
                    }
                    listener.onComplete();
                } catch (Exception e) {
                    // Any exception, including one from a read midway, drops the partial file, so
                    // a later attempt starts from nothing.
                    part.delete();
                    listener.onFail(e.getMessage());
                } finally {
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
            }
        });
    }

    public interface DownloadListener {
        void onStart();

        void onComplete();

        void onFail(String msg);

        void onProgress(int percent);
    }
}
