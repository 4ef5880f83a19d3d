// Stand-in for Cordova's LOG: logging through android.util.Log.
package org.apache.cordova;

import android.util.Log;

public class LOG {
    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
