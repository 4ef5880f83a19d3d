/*
 * Binds a social security card to the logged-in user. The user enters an ID number and a card
 * number, and submit sends both, trimmed, to OutpatientApi.bindSocialCard; a clear button empties
 * both fields. When returnCode is 1, the cached user info is marked authenticated (isAuth 1),
 * written back to the session, and the screen closes. Any other code shows the server's message as
 * a toast.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OutpatientApi;
import com.fenbetor.egodrug.purchaser.base.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定社保卡
 *
 */
public class IdSocialActivity extends  BaseActivity  implements View.OnClickListener{
    /**
     * The text of identityEdit is sent as "identity" and that of socialCardEdit as "ssid".
     */
    private EditText identityEdit;
    private Button submitButton,emptyButton;
    private int state=0;
    private EditText socialCardEdit;
    private TextView  titleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_sbao);
        titleView = (TextView)findViewById(R.id.module_title);
        titleView.setText("关联社保卡");
        submitButton =(Button) findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);
        emptyButton=(Button) findViewById(R.id.button_empty);
        emptyButton.setOnClickListener(this);
        identityEdit = (EditText) findViewById(R.id.edittext_phone_value);
        identityEdit.setOnClickListener(this);
        socialCardEdit=(EditText)findViewById(R.id.edittext_password_value);
        socialCardEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the clear and submit buttons act here; taps on the two edit fields also reach this
        // listener but match no case.
        switch (v.getId()){
            case R.id.button_empty:
                this.identityEdit.setText("");
                this.socialCardEdit.setText("");
                break;
            case R.id.button_submit:
                submit();
                break;
        }
    }

    private void submit(){
        // No local check runs before the request, so blank fields are sent as empty strings.
        Map inMap = new HashMap();
        inMap.put("identity", identityEdit.getText().toString().trim());
        inMap.put("ssid",socialCardEdit.getText().toString().trim());
        OutpatientApi.bindSocialCard(inMap, new JsonResponseCallback(IdSocialActivity.this) {
            @Override
            public void onSuccess(ResponseEntity responseEntity) {
                if (responseEntity.getReturnCode() == 1) {
                    // Changes the session's cached user object in place; the next line saves that
                    // same object.
                    UserSession.getInstance().getUserInfo().setIsAuth(1);
                    // Stored, so the change outlives the process.
                    UserSession.getInstance().setUserInfo(UserSession.getInstance().getUserInfo());
                    makeToast("绑定成功");
                    finish();
                }else {
                    // A returnMsg of "204" adds a toast saying the ID or card number is wrong,
                    // which is followed by the raw message toast.
                    if("204".equals(responseEntity.getReturnMsg())) {
                        makeToast("身份证或社保卡号错误");
                    }
                    makeToast(responseEntity.getReturnMsg());
                }
            }

        });
    }

}
