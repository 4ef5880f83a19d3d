// Stand-in for Cordova's CordovaWebViewEngine: the web view a CordovaWebView drives.
package org.apache.cordova;

import android.view.View;

public interface CordovaWebViewEngine {
    void init(CordovaWebView parentWebView, CordovaInterface cordova);

    View getView();

    void loadUrl(String url, boolean clearNavigationStack);

    String getUrl();

    boolean canGoBack();

    boolean goBack();
}
