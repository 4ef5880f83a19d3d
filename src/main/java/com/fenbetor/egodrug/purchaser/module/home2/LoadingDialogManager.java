/*
 * Keeps one shared manager for a dialog that downloads a shop's data through AudioDurationHelper,
 * with the instance created lazily under a class lock. Three click listeners drive the dialog.
 * Confirm starts a download for the stored shopId unless one is running. Refresh stops the
 * download, deletes the shop's file and dismisses. Close stops the download, notifies the handler
 * and dismisses. A busy flag, cleared on completion or dismiss, blocks overlapping downloads.
 */
package com.fenbetor.egodrug.purchaser.module.home2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;

import com.fenbetor.egodrug.purchaser.utils.AudioDurationHelper;

/**
 * Process-wide singleton holding one dialog. Each getInstance call replaces the stored context
 * with the caller's application context.
 */
public class LoadingDialogManager {

    private Dialog dialog;

    private Context context;

    private static LoadingDialogManager instance = null;

    private LoadingDialogManager(){

    }

    public static LoadingDialogManager getInstance(Context context){
        if(instance == null){
            synchronized (LoadingDialogManager.class){
                if (instance == null){
                    instance = new LoadingDialogManager();
                }
            }
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private AnimationDrawable animation;

    /**
     * True from the confirm tap until the download's OnCompleteListener fires or dismiss runs.
     */
    private boolean busy = false;

    private String shopId;

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ignore repeated clicks while a download is running
            if(!busy){
                busy = true;
                AudioDurationHelper.getInstance(context).download(instance.shopId, new OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        animation = null;
                        busy = false;
                    }
                });
            }
        }
    };

    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AudioDurationHelper.getInstance(context).stopDownload();
            AudioDurationHelper.getInstance(context).deleteFile(instance.shopId);
            dismiss();
        }
    };

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AudioDurationHelper.getInstance(context).stopDownload();
            // Message 333 is sent only when a handler is set; unlike dismiss, this listener leaves
            // the dialog field and busy flag unchanged.
            if(handler != null){
                handler.sendEmptyMessage(333);
            }
            dialog.dismiss();
        }
    };

    private Handler handler;

    /**
     * Returns true only if a showing dialog was closed; nulling the field makes repeat calls
     * return false.
     */
    public boolean dismiss(){
        boolean dismissed = false;
        // busy is reset even when no dialog is showing, so an unfinished download no longer blocks
        // the next confirm tap.
        busy = false;
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
            dismissed = true;
        }
        return dismissed;
    }

}
