// Stand-in for Cordova's CordovaWebView: a web view with its plug-ins.
package org.apache.cordova;

import android.view.View;

import java.util.Map;

public interface CordovaWebView {
    void init(CordovaInterface cordova, Map<String, String> pluginClasses, CordovaPreferences preferences);

    View getView();

    CordovaWebViewEngine getEngine();

    PluginManager getPluginManager();

    void loadUrl(String url);

    String getUrl();

    boolean canGoBack();

    void showWebPage(String url, boolean openExternal, boolean clearHistory, Map<String, Object> params);

    /** Runs a JavaScript statement in the page, on the UI thread. */
    void sendJavascript(String statement);

    void handleDestroy();
}
