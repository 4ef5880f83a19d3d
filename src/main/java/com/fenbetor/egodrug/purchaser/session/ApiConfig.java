/*
 * Supplies the app's network settings through AppConfig overrides: a base URL, app and protocol
 * version strings, a non-null validity check, and the response to an authentication error. The URL
 * comes from the egodrug.api.url system property when it is set, else from a built-in default.
 * onAuthError logs the user out first, then opens the login screen from whatever activity it can
 * find, and shows a toast.
 */
package com.fenbetor.egodrug.purchaser.session;

import android.app.Activity;
import android.content.Intent;

import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.config.AppConfig;
import com.fenbetor.android.manager.ActivityStack;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;

public class ApiConfig extends AppConfig {
    private String baseUrl = System.getProperty("egodrug.api.url", "http://app.drugstore.example/");
    private String versionCode = String.valueOf(200190301);
    /**
     * Concatenates to "2.1.1.20190301", the string returned by getAppVersion.
     */
    private String versionName = String.valueOf("2.1.1" + "." + "20190301");
    private String apiVersion = "1.0";

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public String getAppVersion() {
        return versionName;
    }

    @Override
    public String getProtocolVersion() {
        return apiVersion;
    }

    @Override
    public boolean isValid(Object obj) {
        return obj != null;
    }

    /**
     * Logs the user out and sends them to the login screen.
     */
    @Override
    public boolean onAuthError(Object error) {
        EgoDrugApplication.getInstance().logoutUser();
        Activity activity = BaseApplication.getCurrentActivity();
        // When no current activity is recorded, the top of the activity stack is tried next.
        if (activity == null) {
            activity = ActivityStack.getInstance().getTopActivity();
        }
        if (activity == null) {
            // With no activity to start from, the application context launches the login screen,
            // and that requires FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(EgoDrugApplication.getInstance(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EgoDrugApplication.getInstance().startActivity(intent);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
        ToastUtil.showToastMessage("登录状态失效,请重新登录");
        return true;
    }
}
