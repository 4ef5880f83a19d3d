/*
 * Single screen for both registration and password reset, chosen by the isRegister extra that the
 * two static entry methods set. The first tap on the one button requests an SMS code for the
 * phone. Once the server answers code 1, the code and password fields appear. Later taps then
 * submit phone, code and encrypted password to register or forgetPassword. The screen closes only
 * on a code-1 reply to that submission.
 */
package com.fenbetor.egodrug.purchaser.module.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.EncryptUtil;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.button.UIButton;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.UserApi;

import java.util.HashMap;
import java.util.Map;

public class UserPhoneVerifyActivity extends BaseActivity {
	private TextView titleText;
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText passwordEdit;
	private UIButton nextButton;
	/**
	 * Set once the code request succeeds and never cleared, so from then on each tap is a
	 * submission. A failed request leaves it false, and the next tap asks for a code again.
	 */
	private boolean codeSent;

	private boolean isRegister; //是否为注册功能,若为false则为重置密码

	public static void enterForRegister(Context context){
		Intent intent = new Intent(context, UserPhoneVerifyActivity.class);
		intent.putExtra("isRegister", true);
		context.startActivity(intent);
	}

	public static void enterForResetPsw(Context context){
		Intent intent = new Intent(context, UserPhoneVerifyActivity.class);
		intent.putExtra("isRegister", false);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);

		readIntentExtras();

		if(isRegister){
			showModuleTitle("注册");
		}else{
			showModuleTitle("找回密码");
		}

		initViews();

		bindListeners();

	}

	private void readIntentExtras(){
		if(null!= getIntent()){
			// Defaults to true, so a start without the extra behaves as registration.
			isRegister = getIntent().getBooleanExtra("isRegister",true);
		}
	}


	private void initViews(){
		phoneEdit = (EditText)findViewById(R.id.et_phone);
		codeEdit = (EditText)findViewById(R.id.et_code);
		passwordEdit = (EditText)findViewById(R.id.et_password);
		nextButton = (UIButton)findViewById(R.id.btn_next);
		titleText = (TextView)findViewById(R.id.tv_name);

		if(isRegister){
			titleText.setText("注册"+getResources().getString(R.string.app_name));
			nextButton.setText("下一步");
		}else{
			titleText.setText("账号找回密码");
			nextButton.setText("获取验证码短信");
		}
	}

	private void bindListeners(){
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is checked in both stages and read afresh at each tap. An edit made
				// after the code was sent therefore changes the number submitted.
				if(StringUtil2.isEmpty(phoneEdit.getText().toString())){
					makeToast(R.string.login_phone_hint);
					return;
				}
				Map<String, String> params = new HashMap<>();
				params.put("phone", phoneEdit.getText().toString());
				if(!codeSent){
					UserApi.sendVerifyCode(params, new JsonResponseCallback(UserPhoneVerifyActivity.this) {
						@Override
						public void onSuccess(ResponseEntity response) {
							// The server's message is shown whether or not the request succeeded.
							makeToast(response.getReturnMsg());
							if(response.getReturnCode()==1){
								// The code and the new password are asked on this same screen.
								codeSent = true;
								codeEdit.setVisibility(View.VISIBLE);
								passwordEdit.setVisibility(View.VISIBLE);
								nextButton.setText("提交");
							}
						}
					});
					// Returns so that the first successful tap never also submits. The code and
					// password checks below apply only in the second stage.
					return;
				}
				if(StringUtil2.isEmpty(codeEdit.getText().toString())){
					makeToast("请输入验证码");
					return;
				}
				if(StringUtil2.isEmpty(passwordEdit.getText().toString())){
					makeToast(R.string.login_pwd_hint);
					return;
				}
				params.put("verifyCode", codeEdit.getText().toString());
				// Encrypted as the login screen sends it.
				params.put("password", EncryptUtil.encrypt(passwordEdit.getText().toString()).toUpperCase());
				JsonResponseCallback callback = new JsonResponseCallback(UserPhoneVerifyActivity.this) {
					@Override
					public void onSuccess(ResponseEntity response) {
						makeToast(response.getReturnMsg());
						if(response.getReturnCode()==1){
							finish();
						}
					}
				};
				// Both calls get the same parameters and callback; only the endpoint differs.
				if(isRegister){
					UserApi.register(params, callback);
				}else{
					UserApi.forgetPassword(params, callback);
				}
			}
		});
	}
}
