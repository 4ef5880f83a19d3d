/*
 * Bound service that plays one audio source at a time through a MediaPlayer, which clients reach
 * through MediaBinder's play and stop. play releases any previous player and prepares the new one
 * asynchronously, and playback starts once preparation is done. On completion the player is
 * released before the caller's listener is told. If the source cannot be opened, a toast is shown
 * and no player is kept.
 */
package com.fenbetor.egodrug.purchaser.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.fenbetor.android.utils.CommonUtil2;
import com.fenbetor.egodrug.purchaser.module.home2.OnCompleteListener;

import java.io.IOException;

public class MediaService extends Service {

    private MediaPlayer mediaPlayer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return new MediaBinder();
    }

    public class MediaBinder extends Binder {
        public void play(String FileName, OnCompleteListener callback) {
            {
                MediaService.this.play(FileName, callback);
            }
        }

        public void stop() {
            {
                MediaService.this.stopPlayback();
            }
        }
    }

    public void play(final String FileName, final OnCompleteListener callBack) {

        // Releasing the old player first means a new play cuts off whatever was playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {

            mediaPlayer.setDataSource(FileName);
            // prepareAsync returns at once, and playback begins only in onPrepared.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released before the callback, so the listener can start
                    // another play without touching this player.
                    stopPlayback();
                    if (callBack != null)
                        callBack.onComplete();
                }
            });

        } catch (IOException e) {
            CommonUtil2.showToastText(this, "播放失败！");
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Null marks that no player is active, so a second stop finds nothing to release.
            mediaPlayer = null;
        }
    }
}
