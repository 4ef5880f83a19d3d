package com.velbera.yfhyd.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarManager {

    /**
     * Gives the activity's status bar this colour, where the system lets apps colour it.
     */
    public void compat(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(statusColor);
        }
    }
}
