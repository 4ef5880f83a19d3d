/*
 * Starts TimerService when a broadcast with action VIDEO_TIMER arrives and ignores every other
 * action.
 */
package com.fenbetor.egodrug.purchaser.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // getAction must not return null here, because equals is called on its result.
        if (intent.getAction().equals("VIDEO_TIMER")) {
            Intent serviceIntent = new Intent(context, TimerService.class);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(serviceIntent);
        }
    }
}
