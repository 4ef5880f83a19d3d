/*
 * BackgroundTask that forwards its outcome to an optional TaskCompletion; with a null completion
 * both outcomes are ignored, though errors are still logged by the base class.
 */
package com.fenbetor.android.task;

public class CompletionTask<T> extends BackgroundTask<T> {
    private TaskCompletion<T> completion;

    CompletionTask(BackgroundWork<T> backgroundWork, TaskCompletion<T> completion) {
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
    protected void onError(Exception error) {
        if (completion != null) {
            completion.onError(error);
        }
    }
    
}
