// Stand-in for Cordova's CordovaActivity: an activity holding a Cordova web view. It reads the host's
// res/xml/config.xml (<preference name value>, and <feature name><param name="android-package" value/></feature>
// for each plug-in); init() makes the web view (makeWebView), its views (createViews) and its plug-ins.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.apache.cordova.x5engine.X5WebView;
import org.apache.cordova.x5engine.X5WebViewEngine;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CordovaActivity extends Activity {
    protected CordovaWebView appView;
    protected CordovaPreferences preferences;
    protected CordovaInterface cordovaInterface;
    private final Map<String, String> pluginClasses = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loadConfig();
        cordovaInterface = new CordovaInterface() {
            @Override
            public Activity getActivity() {
                return CordovaActivity.this;
            }
        };
        super.onCreate(savedInstanceState);
    }

    protected void loadConfig() {
        preferences = new CordovaPreferences();
        int id = getResources().getIdentifier("config", "xml", getPackageName());
        if (id == 0) {
            return;
        }
        XmlResourceParser xml = getResources().getXml(id);
        String feature = null;
        try {
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    if ("preference".equals(tag)) {
                        preferences.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    } else if ("feature".equals(tag)) {
                        feature = xml.getAttributeValue(null, "name");
                    } else if ("param".equals(tag) && feature != null
                            && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                        pluginClasses.put(feature, xml.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    feature = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            LOG.e("CordovaActivity", "config.xml unreadable", e);
        } finally {
            xml.close();
        }
    }

    protected void init() {
        appView = makeWebView();
        createViews();
        appView.init(cordovaInterface, pluginClasses, preferences);
    }

    /**
     * This stub always builds an X5 engine, while Cordova's CordovaActivity picks the engine class
     * from the webview preference.
     */
    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(new X5WebViewEngine(new X5WebView(this)));
    }

    protected void createViews() {
        setContentView(appView.getView());
    }

    /** Shows the errorUrl preference's page, if there is one and it is not the page that failed. */
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // Without an errorUrl preference this stub shows nothing, while Cordova's CordovaActivity
        // then shows an error dialog.
        String errorUrl = preferences.getString("errorUrl", null);
        if (errorUrl != null && !failingUrl.equals(errorUrl) && appView != null) {
            appView.showWebPage(errorUrl, false, true, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }
}
