/*
 * Lets a signed-in user change their password. A submit tap first runs validateInput, which checks
 * the three fields in a fixed order and stops at the first failure with a toast. Only if it passes
 * are the old and new passwords run through EncryptUtil.encrypt, upper-cased and sent to
 * UserApi.changePassword. On return code 1, a non-empty token in the reply replaces the token in
 * BaseApplication and UserSession, and the screen closes. Otherwise the server message, or a
 * generic retry prompt when that message is empty, is shown as a toast.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserTokenInfo;
import com.fenbetor.android.utils.EncryptUtil;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.UserApi;
import com.fenbetor.egodrug.purchaser.base.UserSession;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetPswActivity extends BaseActivity {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private TextView submitView;
    private final String passwordRule = "密码不符合规则（6-20位数字、字母或字符组合）";

    public SetPswActivity() {
    }

    /**
     * Needs no extras; the screen starts with all three fields empty.
     */
    public static void enterActivity(Context context) {
        Intent intent = new Intent(context, SetPswActivity.class);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_set_psw);
        this.initViews();
        // setListeners has to follow initViews, because it dereferences submitView, which is set
        // only there.
        this.setListeners();
        this.initData();
    }

    private void initViews() {
        this.showModuleTitle("修改密码");
        this.oldPasswordEdit = (EditText)this.findViewById(R.id.et_psw_old);
        this.newPasswordEdit = (EditText)this.findViewById(R.id.et_psw_new);
        this.confirmPasswordEdit = (EditText)this.findViewById(R.id.et_psw_confirm);
        this.submitView = (TextView)this.findViewById(R.id.tv_send);
    }

    private void setListeners() {
        this.submitView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(SetPswActivity.this.validateInput()) {
                    // The untrimmed field text is what gets encrypted here, whereas validateInput
                    // checked trimmed copies.
                    final String oldPsw = EncryptUtil.encrypt(SetPswActivity.this.oldPasswordEdit.getText().toString()).toUpperCase();
                    final String newPsw = EncryptUtil.encrypt(SetPswActivity.this.newPasswordEdit.getText().toString()).toUpperCase();
                    Map inMap = new HashMap();
                    inMap.put("oldPassword", oldPsw);
                    inMap.put("newPassword", newPsw);
                    UserApi.changePassword(inMap, new JsonResponseCallback(SetPswActivity.this) {
                        @Override
                        public void onSuccess(ResponseEntity response) {
                            if(response.getReturnCode() == 1) {
                                UserTokenInfo info = (UserTokenInfo)response.getData();
                                // The stored token is replaced only when the reply carries a
                                // non-empty one; otherwise the current token stays in place.
                                if(info != null && !StringUtil2.isEmpty(info.getToken())) {
                                    // Memory and session storage are both updated so they hold the
                                    // same token.
                                    BaseApplication.authorization = info.getToken();
                                    UserSession.getInstance().saveToken(info.getToken());
                                }

                                SetPswActivity.this.makeToast("修改成功");
                                SetPswActivity.this.finish();
                            } else if(StringUtil2.isEmpty(response.getReturnMsg())) {
                                SetPswActivity.this.makeToast("修改失败，请重试");
                            } else {
                                SetPswActivity.this.makeToast(response.getReturnMsg());
                            }

                        }
                    });
                }

            }
        });
    }

    /**
     * Checks run in this order: old, new and confirm fields not empty, length, forbidden
     * punctuation, new equals confirm, and new differs from old. Only the last branch sets true.
     * The length failure toast comes from isLengthValid itself.
     */
    private boolean validateInput() {
        boolean flag = false;
        String oldPsw = this.oldPasswordEdit.getText().toString().trim();
        String newPsw = this.newPasswordEdit.getText().toString().trim();
        String confirmPsw = this.confirmPasswordEdit.getText().toString().trim();
        if(StringUtil2.isEmpty(oldPsw)) {
            this.makeToast("请先填写原密码");
            this.oldPasswordEdit.requestFocus();
        } else if(StringUtil2.isEmpty(newPsw)) {
            this.makeToast("请先填写新密码");
            this.newPasswordEdit.requestFocus();
        } else if(StringUtil2.isEmpty(confirmPsw)) {
            this.makeToast("请再次填写新密码");
            this.confirmPasswordEdit.requestFocus();
        } else if(this.isLengthValid(newPsw)) {
            // Matching any one listed ASCII or full-width punctuation character rejects the
            // password: "abc123" passes, while "abc@123" and "abc！123" fail.
            String regEx = "[`~!@#$%^&*()+=|{}\':;\',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(newPsw);
            if(m.find()) {
                Toast.makeText(this.mContext, "密码不符合规则（6-20位数字、字母或字符组合）", Toast.LENGTH_SHORT).show();
            } else if(!newPsw.equals(confirmPsw)) {
                this.makeToast("两次填写的新密码不一致");
                this.newPasswordEdit.setText("");
                this.confirmPasswordEdit.setText("");
                this.newPasswordEdit.requestFocus();
            } else if(newPsw.equals(oldPsw)) {
                this.makeToast("新密码和旧密码相同");
                this.newPasswordEdit.setText("");
                this.confirmPasswordEdit.setText("");
                this.newPasswordEdit.requestFocus();
            } else {
                flag = true;
            }
        }

        return flag;
    }

    private void initData() {
    }

    // 中文及全角字符按两个长度计算
    private boolean isLengthValid(String text) {
        // Counts each char from the CJK-style blocks in isCjkChar as 2 and any other char as 1,
        // then accepts a total from 6 to 20 inclusive. For example, "密码abcd" counts 2+2+4 = 8 and
        // passes, while "abc12" counts 5 and fails with a toast. A character outside the BMP is
        // two chars, neither in those blocks, so it counts 2.
        boolean flag = false;
        int length = 0;
        char[] passwordChars = text.toCharArray();

        for(int i = 0; i < passwordChars.length; ++i) {
            char ch = passwordChars[i];
            if(this.isCjkChar(ch)) {
                length += 2;
            } else {
                ++length;
            }
        }

        if(length >= 6 && length <= 20) {
            flag = true;
        } else {
            Toast.makeText(this.mContext, "密码不符合规则（6-20位数字、字母或字符组合）", Toast.LENGTH_SHORT).show();
        }

        return flag;
    }

    private boolean isCjkChar(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // General punctuation and halfwidth/fullwidth forms are included, so characters such as
        // '…' or '！' also count as two.
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
