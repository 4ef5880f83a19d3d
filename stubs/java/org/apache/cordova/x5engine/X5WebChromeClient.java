// Stand-in for the Cordova X5 engine's X5WebChromeClient: the chrome client of a Cordova X5 web view.
package org.apache.cordova.x5engine;

import com.tencent.smtt.sdk.WebChromeClient;

public class X5WebChromeClient extends WebChromeClient {
    protected final X5WebViewEngine parentEngine;

    public X5WebChromeClient(X5WebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
