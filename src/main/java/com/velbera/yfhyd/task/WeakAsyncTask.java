/*
 * Base AsyncTask that keeps its context object only through a weak reference, so a running task
 * does not keep that object reachable. Each lifecycle step is forwarded to a subclass hook that
 * receives the context, and a step runs only if the context is still alive at that moment;
 * otherwise it is skipped without notice. An exception from the background hook is captured and
 * reported on the UI thread through onException instead of onPostExecute.
 */
package com.velbera.yfhyd.task;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakContext> extends AsyncTask<Params, Progress, Result> {
    /**
     * Subclasses may read this reference directly, but get() can return null at any time once the
     * object is collected.
     */
    protected WeakReference<WeakContext> mContext;
    private Exception mException;

    public WeakAsyncTask(WeakContext context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    protected final void onPreExecute() {
        final WeakContext context = mContext.get();
        if (context != null) {
            onPreExecute(context);
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        final WeakContext context = mContext.get();

        Result result = null;
        // If the context is already gone, the work is skipped and null is returned, and a later
        // lookup in onPostExecute normally finds it gone as well.
        if (context != null) {
            try {
                result = doInBackground(context, params);
            } catch (Exception e) {
                e.printStackTrace();
                mException = e;
            }
        }

        return result;
    }

    @Override
    protected final void onPostExecute(Result result) {
        if (mException != null) {
            final WeakContext context = mContext.get();
            if (context != null) {
                onException(context, mException);
            }
        } else {
            final WeakContext context = mContext.get();
            if (context != null) {
                onPostExecute(context, result);
            }
        }
    }

    protected void onPreExecute(WeakContext context) {

    }

    protected abstract Result doInBackground(WeakContext context, Params... params);

    protected void onPostExecute(WeakContext context, Result result) {

    }

    protected void onException(WeakContext context, Exception exception) {

    }
}
