package com.fenbetor.egodrug.purchaser.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by AutoReceiver each time the "VIDEO_TIMER" alarm set at login fires (every 10 s). It
 * holds no work of its own: each start ends the service again.
 */
public class TimerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
