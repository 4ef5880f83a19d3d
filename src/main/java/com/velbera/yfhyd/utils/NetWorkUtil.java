package com.velbera.yfhyd.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class NetWorkUtil {

    /**
     * Opens the system's network settings so the user can get connected.
     */
    public static void checkNetwork(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
