/*
 * Blank white activity that hosts a BindDialog. initData parses the JSON string stored under
 * GlobalNames.payDataKey into a string map, and initView shows an empty layout, hands that map to
 * the dialog and calls sendBindMsg. The dialog reports back through onActivityCallBack, where type
 * "1" finishes the activity with the given message as its result and type "2" opens the given URL.
 * onDestroy closes the dialog.
 */
package com.fenbetor.ylzpayment.sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenbetor.ylzpayment.sdk.activity.ActivityCallBack;
import com.fenbetor.ylzpayment.sdk.util.ActivityUtil;
import com.fenbetor.ylzpayment.sdk.util.CommonErrorCode;
import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.ViewUtil;
import com.fenbetor.ylzpayment.sdk.view.dialog.BindDialog;

import java.util.HashMap;
import java.util.Map;

public class BindActivity extends Activity implements ActivityCallBack {
    private Map<String, String> param;
    private String payParamStr;
    private BindDialog bindDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first because initView passes param to the dialog.
        initData();
        initView();
    }

    private void initView() {

        LinearLayout.LayoutParams pai_lp = new LinearLayout.LayoutParams(0, 0);
        LinearLayout layout_top = new  LinearLayout(this);

        pai_lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        pai_lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        pai_lp.gravity = Gravity.CENTER;
        layout_top.setLayoutParams(pai_lp);
        layout_top.setBackgroundColor(Color.parseColor("#ffffff"));

        setContentView(layout_top);

        bindDialog = new BindDialog(this,this);
        bindDialog.setBindMsgMap(param);
        bindDialog.sendBindMsg();
    }

    private void initData() {
        String payData = getIntent().getStringExtra(GlobalNames.payDataKey);
        if (payData==null) {
            // A missing extra reports the payDataNull code and its message through
            // ViewUtil.finishWithResult.
            ViewUtil.finishWithResult(this, CommonUtil.responStr(CommonErrorCode.payDataNull,
                    CommonErrorCode.errorMsg.get(CommonErrorCode.payDataNull)));
        }
        payParamStr = payData;
        Gson gson = new Gson();
        try {
            param = gson.fromJson(payParamStr, new TypeToken<Map<String, String>>() {}.getType());
        } catch (Exception e) {
            // A JSON parse error reports payDataTranfer and its message the same way.
            ViewUtil.finishWithResult(this, CommonUtil.responStr(CommonErrorCode.payDataTranfer,
                    CommonErrorCode.errorMsg.get(CommonErrorCode.payDataTranfer)));
        }
        // Gson returns null for a null or empty input, so this fallback gives BindDialog an empty
        // map rather than null.
        if (param==null) {
            param = new HashMap<String, String>();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bindDialog!=null) {
            // The dialog's own onDismiss is called before the dialog is dismissed.
            bindDialog.onDismiss();
            bindDialog.dismiss();
        }
    }

    @Override
    public void onActivityCallBack(Map<String, String> map) {
        // The two checks are independent, and a map whose type is neither "1" nor "2" is ignored.
        if ("1".equals(map.get("type"))) {
            ViewUtil.finishWithResult(this,map.get("msg"));
        }
        if ("2".equals(map.get("type"))) {
            ActivityUtil.openWebUrl(map.get("url"),this);
        }
    }
}
