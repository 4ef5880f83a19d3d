// Stand-in for the Cordova X5 engine's X5WebViewClient: passes a page's load error on to the CordovaActivity.
package org.apache.cordova.x5engine;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.apache.cordova.CordovaActivity;

public class X5WebViewClient extends WebViewClient {
    protected final X5WebViewEngine parentEngine;

    public X5WebViewClient(X5WebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Activity activity = parentEngine.cordova.getActivity();
        if (activity instanceof CordovaActivity) {
            ((CordovaActivity) activity).onReceivedError(errorCode, description, failingUrl);
        }
    }
}
