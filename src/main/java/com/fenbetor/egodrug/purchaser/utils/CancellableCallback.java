/*
 * Base for callbacks that can be cancelled: cancel sets the cancelled flag and removes queued
 * handler messages.
 */
package com.fenbetor.egodrug.purchaser.utils;

import android.os.Handler;

/**
 * 可取消的回调
 */
public abstract class CancellableCallback {
    private Handler handler;
    private boolean cancelled;

    /**
     * 取消
     *
     */
    public final synchronized void cancel() {
        cancelled = true;
        // Only messages whose what value is 1 are removed from the handler's queue.
        handler.removeMessages(1);
    }
}
