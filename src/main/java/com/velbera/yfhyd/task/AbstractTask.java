/*
 * Runs a BackgroundWork through AsyncTask off the UI thread. Any exception it throws is stored
 * instead of escaping. Back on the UI thread, the outcome goes to onSuccess or to onError, after
 * the exception is logged as a warning.
 */
package com.velbera.yfhyd.task;

import android.os.AsyncTask;
import android.util.Log;

import com.fenbetor.android.task.BackgroundWork;

public abstract class AbstractTask<T> extends AsyncTask<Void, Void, T>{
	private Exception exception;
	private BackgroundWork<T> backgroundWork;
	
	protected AbstractTask(BackgroundWork<T> backgroundWork) {
		this.backgroundWork = backgroundWork;
	}
	
	@Override
	protected final T doInBackground(Void... args) {
		T result = null;
		// A task that is already cancelled skips the work and returns null. onPostExecute then
		// reports nothing, so subclasses never see a cancelled task.
		if (!this.isCancelled()) {
			try {
				result = backgroundWork.call();
			} catch (Exception e) {
				this.exception = e;
			}
		}
		return result;
	}
	
	@Override
	protected final void onPostExecute(T result){
		if (!this.isCancelled()) {
			if (this.exception == null) {
				this.onSuccess(result);
			} else {
				Log.w(this.getClass().getSimpleName(), this.exception);
				this.onError(this.exception);
			}
		}
	}
	
	protected abstract void onSuccess(T result);
	protected abstract void onError(Exception e);
}
