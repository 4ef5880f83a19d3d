/*
 * Forwards AbstractTask's success and error outcomes to a TaskCompletion given at construction.
 * With a null completion the work still runs, but its outcome is dropped.
 */
package com.velbera.yfhyd.task;

import com.fenbetor.android.task.BackgroundWork;
import com.fenbetor.android.task.TaskCompletion;

public class GenericTask<T> extends AbstractTask<T> {
	private TaskCompletion<T> completion;

	public GenericTask(BackgroundWork<T> backgroundWork, TaskCompletion<T> completion) {
		super(backgroundWork);
		this.completion = completion;
	}

	@Override
	protected void onSuccess(T result) {
		if (completion != null) {
			completion.onSuccess(result);
		}
	}

	@Override
	protected void onError(Exception e) {
		if (completion != null) {
			completion.onError(e);
		}
	}
}
