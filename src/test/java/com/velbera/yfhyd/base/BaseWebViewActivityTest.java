/*
 * Robolectric tests of BaseWebViewActivity opened through getIntent with a URL and a title: the
 * load adds appId as a query parameter, the token is set as a cookie and the title is shown, and
 * an SSL error cancels the load. YfHydApp's static token and appId are reset after each test.
 */
package com.velbera.yfhyd.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velbera.yfhyd.R;
import com.velbera.yfhyd.YfHydApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab's "book hospital" page: the signed-in user's token goes along as a cookie, the app id in the URL. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {
    private static final String URL = "http://booking.hospital.example/";

    @After
    public void tearDown() {
        // These are static, so clearing them keeps one test's sign-in out of the next.
        YfHydApp.token = "";
        YfHydApp.appId = "";
    }

    @Test
    public void opensUrlWithTokenCookieAndAppId() {
        // The token that login stores is expected as the Authorization cookie.
        YfHydApp.login("tok-123");
        YfHydApp.appId = "egodrug";
        BaseWebViewActivity activity = open(URL);

        // The URL has no query, so appId is added after a "?".
        assertEquals(URL + "?appId=egodrug", shadowOf(webView(activity)).getLastLoadedUrl());
        // The cookie is read from the shared CookieManager for this URL.
        String cookies = android.webkit.CookieManager.getInstance().getCookie(URL);
        assertTrue(cookies, cookies.contains("Authorization=tok-123"));
        assertEquals("预约挂号", activity.getTitleBarView().getTitleText().getText().toString());
    }

    @Test
    public void sslErrorCancelsTheLoad() {
        BaseWebViewActivity activity = open(URL);
        final boolean[] cancelled = {false};
        // Only cancel sets the flag; proceed does nothing, so the assert shows that cancel was
        // chosen.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public void proceed() {
            }
        };
        WebView webView = webView(activity);
        // Calls the screen's WebViewClient directly with an untrusted-certificate error and a null
        // certificate.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, URL));
        assertTrue(cancelled[0]);
    }

    /**
     * Builds the screen through getIntent and runs it through resume.
     */
    static BaseWebViewActivity open(String url) {
        Intent intent = BaseWebViewActivity.getIntent(RuntimeEnvironment.getApplication(), url, "预约挂号");
        return Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    /**
     * Returns the WebView that the screen adds as the first child of wv_x5.
     */
    static WebView webView(BaseWebViewActivity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.wv_x5)).getChildAt(0);
    }
}
