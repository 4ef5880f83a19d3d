/*
 * Hosts a Cordova page in an X5 web view inside a layout with a title bar, a loading overlay and a
 * connection-error panel. An Intent built by getIntent carries the URL, title, parameter map and
 * cookies. onCreate sets the layout and lets super.init() build the web view through makeWebView
 * and createViews. It then wires the clients, and initData writes cookies and loads the page. The
 * web view clients toggle the loading and error panels and set pageError, which onReceivedTitle
 * and onPageFinished read. The back key and the title bar's left button share closeConfirmUrlMap
 * and one confirmation dialog, so registered URLs ask before leaving.
 */
package com.velbera.yfhyd.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.velbera.yfhyd.R;
import com.velbera.yfhyd.YfHydApp;
import com.velbera.yfhyd.utils.NetWorkUtil;
import com.velbera.yfhyd.utils.StatusBarUtil;
import com.velbera.yfhyd.utils.StringUtil;
import com.velbera.yfhyd.widget.YfTitleBarView;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.x5engine.X5WebChromeClient;
import org.apache.cordova.x5engine.X5WebView;
import org.apache.cordova.x5engine.X5WebViewClient;
import org.apache.cordova.x5engine.X5WebViewEngine;

public class BaseWebViewActivity extends CordovaActivity {

    /**
     * Appended to the web view's user agent in makeWebView, giving "... YFCordova Version/1".
     */
    private final String USER_AGENT = "YFCordova";
    /**
     * Replaced by the map carried in the PARAMS extra when initData finds one.
     */
    private HashMap<String, String> params = new HashMap<>();
    private LinearLayout mLlytCheckNetwork;
    private LinearLayout mLlytRefreshUrl;
    private RelativeLayout mRlytWebviewLoading;
    private RelativeLayout mRlytConnectError;

    /**
     * URL of the last main-frame load error; the refresh button loads it again, or reloads the
     * current page when it is empty.
     */
    private String failingUrl = "";

    private AlertView mAlertView;
    /**
     * Set by onReceivedError and cleared by onPageStarted; while true the page title is not shown
     * and onPageFinished swaps in a blank page.
     */
    private boolean pageError = false;
    /**
     * Maps an exact page URL, as getUrl returns it, to the message of the close confirmation; the
     * same page with another query or fragment does not match.
     */
    private Map<String, String> closeConfirmUrlMap = new HashMap<>();

    private YfTitleBarView titleBarView;

    public static Intent getIntent(Context context, String url) {
        return getIntent(context, url, null);
    }

    public static Intent getIntent(Context context, String url, String title) {
        return getIntent(context, url, title, null);
    }

    public static Intent getIntent(Context context, String url, String title, ParcelMap param) {
        return getIntent(context, url, title, param, null);
    }

    /**
     * Each null argument leaves its extra out, and initData checks each extra with hasExtra, so
     * omitted values keep the screen's defaults. The shorter overloads pass null for the trailing
     * values.
     */
    public static Intent getIntent(Context context, String url, String title, ParcelMap param, ParcelMap cookie) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        if (url != null)
            intent.putExtra("act.data.URL", url);
        if (title != null)
            intent.putExtra("act.data.TITLE", title);
        if (param != null)
            intent.putExtra("act.data.PARAMS", param);
        if (cookie != null)
            intent.putExtra("act.data.COOKIES", cookie);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before super.init(), because init calls makeWebView, which looks
        // up the web view by id in this layout.
        setContentView(R.layout.activity_webview_x5);
        super.init();

        titleBarView = findViewById(R.id.tbv_webview);

        // This is a static field, so the zero alpha also holds for later StatusBarUtil calls
        // elsewhere in the app.
        StatusBarUtil.DEFAULT_STATUS_BAR_ALPHA = 0;
        StatusBarUtil.setColor(this, getResources().getColor(R.color.default_yf_status_bar_color));

        // One dialog is shared by the title bar button and the back key; each use replaces its
        // message and click listener before showing it.
        mAlertView = new AlertView("提示", "确定关闭当前页面", "取消", new String[]{"确定"}, null, this, AlertView.Style.Alert, null).setCancelable(false);

        titleBarView.getLeftBtnImgView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar button only ever closes the screen, unlike the back key, which
                // steps back through history first.
                String url = getUrl();
                // 是否需要关闭二次提示
                if (closeConfirmUrlMap.containsKey(url)) {
                    mAlertView.setMsg(closeConfirmUrlMap.get(url));
                    mAlertView.setOnItemClickListener(new AlertItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Any button other than cancel, here the single confirm button, closes
                            // the screen.
                            if (position != AlertView.CANCELPOSITION) {
                                finish();
                            }
                        }
                    });
                    mAlertView.show();
                } else {
                    finish();
                }
            }
        });


        mRlytWebviewLoading = findViewById(R.id.llyt_webview_loading);
        mRlytConnectError = findViewById(R.id.rlyt_connect_error);
        mLlytCheckNetwork = findViewById(R.id.llyt_check_network);
        mLlytRefreshUrl = findViewById(R.id.llyt_refresh_url);

        // 调整网络
        mLlytCheckNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetWorkUtil.checkNetwork(getApplication());
            }
        });

        // 重新链接
        mLlytRefreshUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading the stored URL retries the page that failed rather than the blank page
                // shown after the error.
                if (!StringUtil.isEmpty(failingUrl)) {
                    appView.loadUrl(failingUrl);
                } else {
                    webView.reload();
                }
                // The error panel is hidden right away; a new failure shows it again from
                // onReceivedError.
                mRlytConnectError.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new X5WebChromeClient((X5WebViewEngine) appView.getEngine()) {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The first title marks the page as loaded, so the overlay goes away even when the
                // title itself is skipped.
                mRlytWebviewLoading.setVisibility(View.GONE);
                // The title is kept when it matches the one already shown, while the page is in
                // error, or when it equals the literal "data:text/html,".
                if ((!StringUtil.isEmpty(titleBarView.getTitleText().getText().toString()) && title.equals(titleBarView.getTitleText().getText().toString())) || pageError || title.equals("data:text/html,"))
                    return;
                titleBarView.setTitleText(title);
            }
        });

        webView.setWebViewClient(new X5WebViewClient((X5WebViewEngine) appView.getEngine()) {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                // This older overload acts only below API 23; from 23 on the request-based
                // overload below is relied on, so one failure is not handled twice.
                if (android.os.Build.VERSION.SDK_INT < 23) {
                    mRlytConnectError.setVisibility(View.VISIBLE);
                    BaseWebViewActivity.this.failingUrl = failingUrl;
                    // 页面是否错误
                    pageError = true;
                }
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images, scripts and other subresources are ignored; only the main
                // document shows the error panel.
                if (request.isForMainFrame()) {
                    mRlytConnectError.setVisibility(View.VISIBLE);
                    BaseWebViewActivity.this.failingUrl = view.getUrl();
                    // 页面是否错误
                    pageError = true;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load, with no prompt to the user.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                mRlytWebviewLoading.setVisibility(View.VISIBLE);
                // A new load clears the error flag so its title can be shown again.
                pageError = false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // After a failed load the page is replaced with an empty document, so the failed
                // page's content is not shown behind the error panel.
                if (pageError) {
                    BaseWebViewActivity.this.webView.loadData("", "text/html", "UTF-8");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Every branch returns true, so the web view never follows a link by itself; plain
                // links are loaded again through loadUrl. tel: links open the dialer with the
                // number filled in, without calling.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (url.startsWith("weixin://")) {//微信产生跳转
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                if (parseScheme(url)) {
                    try {
                        //用于解析验证是否有效的scheme，注意这里的model为Intent.URI_INTENT_SCHEME
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector and adding BROWSABLE limit the intent to
                        // activities that accept browsable links, so the page cannot name an exact
                        // target component.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        // An unparsable URL, or one with no matching activity, only logs the
                        // exception, and the page stays where it is.
                        e.printStackTrace();
                    }
                } else if (url.contains("wx.tenpay.com")) {
                    // Payment pages on that host load with an added Referer header.
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "http://www.payment.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }

        });

        initData();
    }

    /**
     * && binds tighter than ||, so this is true for any URL containing "platformapi/startApp", or
     * on API 24+ for one containing both "platformapi" and "startApp" anywhere, e.g.
     * "x?platformapi=1&startApp=2".
     */
    public boolean parseScheme(String url) {
        return url.contains("platformapi/startApp") || Build.VERSION.SDK_INT > 23 && url.contains("platformapi") && url.contains("startApp");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cookie sync runs only while the screen is visible; onResume starts it again.
        CookieSyncManager.getInstance().stopSync();
        // Calls the page's window.onPause if it is defined; otherwise the expression evaluates to
        // false and nothing happens.
        appView.loadUrl("javascript:window&&window.onPause?window.onPause():false");
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        appView.loadUrl("javascript:window&&window.onResume?window.onResume():false");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Hides the soft keyboard still attached to the focused view's window; any exception
            // during teardown is ignored.
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mInputMethodManager != null && mInputMethodManager.isActive() && this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
        }
    }

    private void initData() {
        String url = null;
        // initData runs after the clients are set, so the callbacks of the first load already
        // reach them.
        Intent intent = getIntent();
        if (intent.hasExtra("act.data.URL"))
            url = intent.getStringExtra("act.data.URL");
        if (intent.hasExtra("act.data.TITLE")) {
            titleBarView.setTitleText(intent.getStringExtra("act.data.TITLE"));
        }
        if (intent.hasExtra("act.data.PARAMS"))
            params = ((ParcelMap) intent.getParcelableExtra("act.data.PARAMS")).map;

        // Cookie acceptance, including third-party cookies on API 21+, is enabled before any
        // cookie is written.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        if (intent.hasExtra("act.data.COOKIES")) {
            ParcelMap cookies = intent.getParcelableExtra("act.data.COOKIES");
            CookieManager cookieManager = CookieManager.getInstance();
            // Each cookie expires 30 days from now, and the date is written with Date.toString().
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, 30);
            for (String key : cookies.map.keySet()) {
                String value = cookies.get(key);
                String cookRules = String.format("%s=%s", key, value) + String.format(";domain=%s", getDomainName(url)) + String.format(";path=%s", "/") + String.format(";expires=%s", calendar.getTime().toString());
                cookieManager.setCookie(url, cookRules);
            }
            // Cookies are pushed to storage right away, with CookieSyncManager.sync below API 21
            // and CookieManager.flush from 21 on.
            if (android.os.Build.VERSION.SDK_INT < 21)
                CookieSyncManager.getInstance().sync();
            else
                CookieManager.getInstance().flush();
        }
        // The app-wide token goes into an "Authorization" cookie with the same domain, path and
        // 30-day expiry.
        if (!YfHydApp.token.isEmpty()) {//设置token
            CookieManager cookieManager = CookieManager.getInstance();
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, 30);
            String cookRules = String.format("%s=%s", "Authorization", YfHydApp.token) + String.format(";domain=%s", getDomainName(url)) + String.format(";path=%s", "/") + String.format(";expires=%s", calendar.getTime().toString());
            cookieManager.setCookie(url, cookRules);
            if (android.os.Build.VERSION.SDK_INT < 21)
                CookieSyncManager.getInstance().sync();
            else
                CookieManager.getInstance().flush();
        }
        // The app-wide theme color is passed the same way, as a "themeColor" cookie.
        if (!YfHydApp.themeColor.isEmpty()) {//设置颜色
            CookieManager cookieManager = CookieManager.getInstance();
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, 30);
            String cookRules = String.format("%s=%s", "themeColor", YfHydApp.themeColor) + String.format(";domain=%s", getDomainName(url)) + String.format(";path=%s", "/") + String.format(";expires=%s", calendar.getTime().toString());
            cookieManager.setCookie(url, cookRules);
            if (android.os.Build.VERSION.SDK_INT < 21)
                CookieSyncManager.getInstance().sync();
            else
                CookieManager.getInstance().flush();
        }
        if(! YfHydApp.appId.equals("") && url != null){//设置appId
            // appId goes into the query before any fragment. Example: "p?x=1#/home" with appId "9"
            // becomes "p?x=1&appId=9#/home", and "p" becomes "p?appId=9".
            int fragmentIndex = url.indexOf('#');
            String fragment = fragmentIndex >= 0 ? url.substring(fragmentIndex) : "";
            url = fragmentIndex >= 0 ? url.substring(0, fragmentIndex) : url;
            url = url + (url.contains("?") ? "&" : "?") + "appId=" + YfHydApp.appId + fragment;
        }
        // Without a URL extra nothing is loaded.
        if (url != null)
            appView.loadUrl(url);
    }

    private static String getDomainName(String url) {
        URI uri = null;
        try {
            if (url != null)
                uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        String domain = uri != null ? uri.getHost() : null;
        if (domain == null)
            return "";
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    /**
     * Set in makeWebView during super.init(), so it is ready before onCreate attaches the clients.
     */
    private X5WebView webView;

    @Override
    protected CordovaWebView makeWebView() {
        // Called from Cordova's init; it reuses the web view declared in the layout instead of
        // creating one.
        webView = (X5WebView) findViewById(R.id.wv_x5);

        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowContentAccess(true);
        // File access is allowed, but pages loaded from file URLs cannot read other files or
        // cross-origin content.
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportZoom(false);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);

        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setNeedInitialFocus(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        // Compatibility mode lets an https page load some http content, as the platform defines
        // that mode.
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        String ua = webSetting.getUserAgentString();
        // The check keeps the suffix from being added twice when the user agent already carries
        // it.
        if (!webSetting.getUserAgentString().contains(USER_AGENT)) {
            ua = ua + " " + USER_AGENT + " Version/" + 1;
            webSetting.setUserAgentString(ua);
        }

        // Remote debugging of page content is turned on only in debuggable builds on API 19+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            X5WebView.setWebContentsDebuggingEnabled(true);
        }

        return new CordovaWebViewImpl(new X5WebViewEngine(webView));
    }

    @Override
    protected void createViews() {
        // Overrides the default so the layout set in onCreate stays the content view; only a white
        // background and touch focus are applied.
        appView.getView().setBackgroundColor(0xFFFFFFFF);
        appView.getView().requestFocusFromTouch();
    }

    @Override
    public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
        // When the errorUrl preference is set, a failure of any other URL shows that page. A
        // failure of the error page itself does not load it again, which avoids a loop.
        final String errorUrl = preferences.getString("errorUrl", null);
        if ((errorUrl != null) && !(failingUrl.equals(errorUrl)) && (appView != null)) {
            // Load URL on UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appView.showWebPage(errorUrl, false, true, null);
                }
            });
        }
    }

    public YfTitleBarView getTitleBarView() {
        return titleBarView;
    }

    /**
     * The URL Cordova reports for the current page, compared as-is with the closeConfirmUrlMap
     * keys.
     */
    public String getUrl() {
        return appView.getUrl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a registered URL, Back asks first; otherwise it steps back through history, and with
        // no history left it falls through to the superclass handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String url = getUrl();
            // 是否需要关闭二次提示
            if (closeConfirmUrlMap.containsKey(url)) {
                mAlertView.setMsg(closeConfirmUrlMap.get(url));
                mAlertView.setOnItemClickListener(new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position != AlertView.CANCELPOSITION) {
                            // After confirmation, Back still steps through history first and
                            // closes the screen only when there is none.
                            if (appView.canGoBack()) {
                                appView.getEngine().goBack();
                            } else {
                                finish();
                            }
                        }
                    }
                });
                mAlertView.show();
                // The key is consumed whether or not the user then confirms.
                return true;
            } else if (appView.canGoBack()) {
                appView.getEngine().goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 添加关闭提示
     */
    public void addCloseConfirmUrl(String url, String closeTip) {
        // A second call for the same URL replaces the earlier message.
        closeConfirmUrlMap.put(url, closeTip);
    }
}
