// Stand-in for the Cordova X5 engine's X5WebViewEngine: drives an X5WebView for a CordovaWebView.
package org.apache.cordova.x5engine;

import android.view.View;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;

public class X5WebViewEngine implements CordovaWebViewEngine {
    protected final X5WebView webView;
    protected CordovaWebView parentWebView;
    protected CordovaInterface cordova;

    public X5WebViewEngine(X5WebView webView) {
        this.webView = webView;
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova) {
        this.parentWebView = parentWebView;
        this.cordova = cordova;
        // This only turns on JavaScript and sets both clients, while Cordova's engine also applies
        // its web settings and exposes the JavaScript bridge for plug-in calls.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new X5WebViewClient(this));
        webView.setWebChromeClient(new X5WebChromeClient(this));
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationStack) {
        webView.loadUrl(url);
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
