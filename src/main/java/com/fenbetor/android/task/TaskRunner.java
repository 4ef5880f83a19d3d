/*
 * Starts a CompletionTask for the given work, on the shared thread pool from Honeycomb onward so
 * tasks can run in parallel, and with plain execute otherwise.
 */
package com.fenbetor.android.task;

import android.os.AsyncTask;
import android.os.Build;

public final class TaskRunner {
		
    public static <T> AsyncTask execute2(BackgroundWork<T> work, TaskCompletion<T> completion) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new CompletionTask<>(work, completion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            return new CompletionTask<>(work, completion).execute();
        }
    }

}
