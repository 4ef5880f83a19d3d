/*
 * Receiver for a background task's result or the exception it threw.
 */
package com.fenbetor.android.task;

public interface TaskCompletion<T> {

    void onSuccess(T result);
    void onError(Exception error);
    
}
