// Stand-in for the Alipay SDK's PayTask: there is no Alipay here, so every payment answers "user cancelled"
// (6001) and none is paid. Only a test may set answerPaidForTests, to have payments answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test only: true makes payments answer paid. */
    public static volatile boolean answerPaidForTests;

    public PayTask(Activity activity) {
    }

    /** Answers at once with resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerPaidForTests) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }

    /**
     * Takes over Alipay pages (hosts ending in alipay.com) and answers the callback on the main thread: cancelled,
     * with no return URL, or paid, returning to the page's URL. Other URLs are left to the caller.
     */
    public boolean payInterceptorWithUrl(final String url, boolean isShowPayLoading, final H5PayCallback callback) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || !host.endsWith("alipay.com")) {
            return false;
        }
        final H5PayResultModel model = new H5PayResultModel();
        if (answerPaidForTests) {
            model.setResultCode("9000");
            model.setReturnUrl(url);
        } else {
            model.setResultCode("6001");
            model.setReturnUrl("");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(model);
            }
        });
        return true;
    }
}
