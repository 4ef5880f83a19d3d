// Stand-in for Cordova's CordovaWebViewImpl: a CordovaWebView over an engine.
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Map;

public class CordovaWebViewImpl implements CordovaWebView {
    private final CordovaWebViewEngine engine;
    private CordovaInterface cordova;
    private PluginManager pluginManager;

    public CordovaWebViewImpl(CordovaWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(CordovaInterface cordova, Map<String, String> pluginClasses, CordovaPreferences preferences) {
        this.cordova = cordova;
        pluginManager = new PluginManager(this, cordova, pluginClasses, preferences);
        engine.init(this, cordova);
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public void loadUrl(String url) {
        engine.loadUrl(url, false);
    }

    @Override
    public String getUrl() {
        return engine.getUrl();
    }

    @Override
    public boolean canGoBack() {
        return engine.canGoBack();
    }

    @Override
    public void showWebPage(String url, boolean openExternal, boolean clearHistory, Map<String, Object> params) {
        if (openExternal) {
            cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            // This stub loads any URL here, while Cordova's CordovaWebViewImpl loads in the view
            // only URLs its plug-ins allow.
            engine.loadUrl(url, clearHistory);
        }
    }

    @Override
    public void sendJavascript(final String statement) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                engine.loadUrl("javascript:" + statement, false);
            }
        });
    }

    @Override
    public void handleDestroy() {
        pluginManager.onDestroy();
    }
}
