package com.velbera.yfhyd.task;

public class GenericTask<T> extends AbstractTask<T> {
	/**
	 * With no completion set, results and errors are dropped.
	 */
	private Completion<T> completion;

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
