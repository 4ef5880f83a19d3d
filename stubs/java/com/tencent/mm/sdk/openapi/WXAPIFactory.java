// Stand-in for the WeChat SDK's WXAPIFactory: there is no WeChat app here, so sendReq answers false (not
// installed) and nothing is paid. Only a test may set answerPaidForTests: then a payment request starts the app's
// activity named ...wxapi.WXPayEntryActivity with a paid answer (errCode 0), which handleIntent hands to its
// handler.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    /** Test only: true makes payment requests answer paid. */
    public static volatile boolean answerPaidForTests;

    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final String EXTRA_ERR_STR = "wxapi_resp_errstr";
    private static final String EXTRA_OPEN_ID = "wxapi_resp_openid";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // This always answers true without contacting anything, whereas the WeChat SDK
                // registers the app id with the installed WeChat app.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!answerPaidForTests || !(req instanceof PayReq)) {
                    return false;
                }
                String entry = payEntryActivity(context);
                if (entry == null) {
                    return false;
                }
                Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), entry))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_ERR_CODE, 0)
                        .putExtra(EXTRA_ERR_STR, "")
                        .putExtra(EXTRA_OPEN_ID, "");
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static String payEntryActivity(Context context) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null) {
                for (ActivityInfo activity : activities) {
                    if (activity.name.endsWith(".wxapi.WXPayEntryActivity")) {
                        return activity.name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }
}
