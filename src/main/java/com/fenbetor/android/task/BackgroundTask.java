/*
 * AsyncTask that runs a BackgroundWork off the main thread and routes the outcome to onSuccess or
 * onError on the main thread. An exception thrown by the work is kept in a field instead of
 * propagating, and nothing is reported once the task has been cancelled.
 */
package com.fenbetor.android.task;

import android.os.AsyncTask;
import android.util.Log;

public abstract class BackgroundTask<T> extends AsyncTask<Void, Void, T> {

    private BackgroundWork<T> work;
    private Exception error;
    
    @Override
    protected T doInBackground(Void... params) {
    	// Entry point that only hands off to runWork.
    	return runWork(params);
    }
    
    BackgroundTask(BackgroundWork<T> backgroundWork) {
        this.work = backgroundWork;
    }

    protected final T runWork(Void... params) {
        T result = null;
        // A task cancelled before it starts never calls the work and returns null.
        if (!isCancelled()) {
            try {
                result = work.call();
            } catch (Exception e) {
                error = e;
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(T result) {
        if (!isCancelled()) {
            if (error == null) {
                onSuccess(result);
            } else {
                Log.w(getClass().getSimpleName(), error);
                onError(error);
            }
        }
    }

    protected abstract void onError(Exception error);

    protected abstract void onSuccess(T result);
}
