// Stand-in for Cordova's CallbackContext: answers one plug-in call, once, by calling
// cordova.callbackFromNative(id, success, status, [message], keepCallback) in the page.
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {
    private static final int STATUS_OK = 1;
    private static final int STATUS_ERROR = 9;

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }



    public void success() {
        send(true, null);
    }

    public void error(String message) {
        send(false, message);
    }

    private synchronized void send(boolean success, String message) {
        // A second answer is dropped silently here, while Cordova's own CallbackContext also logs
        // a warning.
        if (finished) {
            return;
        }
        finished = true;
        webView.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + (success ? STATUS_OK : STATUS_ERROR) + ",[" + (message == null ? "" : JSONObject.quote(message))
                + "],false);");
    }
}
