/*
 * Background unit of work that returns a result or throws.
 */
package com.fenbetor.android.task;

public interface BackgroundWork<T> {

    T call() throws Exception;
    
}
