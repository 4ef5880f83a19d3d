package com.velbera.yfhyd;

import android.content.Context;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

/**
 * State the web pages share with the app: the signed-in user's token (sent as the Authorization
 * cookie), the theme colour and app id handed to each page. Empty means "not set".
 */
public class YfHydApp {

    public static String token = "";
    public static String themeColor = "";
    public static String appId = "";

    /**
     * Called once by the Application: readies the cookie store the web pages use.
     */
    public static void init(Context context) {
        CookieSyncManager.createInstance(context);
    }

    /**
     * The pages opened from now on get this token as their Authorization cookie.
     */
    public static void login(String token) {
        YfHydApp.token = token == null ? "" : token;
    }

    /**
     * Forgets the token and drops the cookies the pages were given.
     */
    public static void logout(Context context) {
        token = "";
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().flush();
    }
}
