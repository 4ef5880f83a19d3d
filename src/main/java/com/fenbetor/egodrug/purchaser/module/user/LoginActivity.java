/*
 * Phone-and-password login screen that also links to registration and password reset. loginOnclick
 * validates input and sends the credentials and push id to UserApi.login. On a code-1 reply with
 * token data it hands the user and token to the application. The outcome then arrives as a
 * LOGIN_RESULT EventBus message, which hides the loading indicator, starts a repeating alarm on
 * success and leaves the screen. The title's left button and the back key both leave through
 * exitLogin.
 */
package com.fenbetor.egodrug.purchaser.module.user;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.http.ResponseCallback;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.model.UserTokenInfo;
import com.fenbetor.android.utils.EncryptUtil;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.api.UserApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.service.AutoReceiver;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity implements ResponseCallback {

	private EditText phoneEdit;
	private EditText passwordEdit;
	private ImageView passwordToggle;
	/**
	 * One per screen, in step with the password field, which starts masked. 0 means the password
	 * is masked and 1 means it is shown.
	 */
	public int passwordShown = 0; //标记是否显示密码
	/**
	 * Read from the launching intent. When true, leaving opens MainActivity instead of just
	 * closing.
	 */
	private boolean loginOtherDevice;

	public static void enterActivity(Context context,boolean isLoginOtherDevice){
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("isLoginOtherDevice", isLoginOtherDevice);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registered here and unregistered in onDestroy, so onEventMainThread only receives events
		// while the activity exists.
		EventBus.getDefault().register(this);

		readIntentExtras();

		showModuleTitle(R.string.login_title_level);

		findViewById(R.id.top_left_value).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				exitLogin();

			}
		});

		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserPhoneVerifyActivity.enterForRegister(LoginActivity.this);
			}
		});

		phoneEdit = (EditText) findViewById(R.id.phone_value);
		passwordEdit = (EditText) findViewById(R.id.password_value);

		passwordToggle = (ImageView) findViewById(R.id.tb_togg);
		passwordToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Flips between masked and shown: HideReturnsTransformationMethod displays the
				// characters as typed, PasswordTransformationMethod masks them again, and the icon
				// follows.
				if (passwordShown == 0) {
					passwordToggle.setImageResource(R.drawable.icon_noable);
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordShown = 1;
				} else {
					passwordToggle.setImageResource(R.drawable.icon_able);
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordShown = 0;
				}
			}
		});

	}

	private void readIntentExtras(){
		if(null!=getIntent()){
			// Defaults to false when the extra is missing, so a plain start just finishes on exit.
			loginOtherDevice = getIntent().getBooleanExtra("isLoginOtherDevice",false);
		}
	}

	public void forgetPwdOnclick(View view) {
		UserPhoneVerifyActivity.enterForResetPsw(LoginActivity.this);
	}

	public void loginOnclick(View view) {
		if(validateInput()){

			String pushId = JPushInterface.getRegistrationID(mContext);
			Map<String, String> params = new HashMap<>();
			params.put("username", phoneEdit.getText().toString());

			// The password is never sent as typed. It goes through EncryptUtil.encrypt and the
			// result is upper-cased.
			params.put("password",EncryptUtil.encrypt(passwordEdit.getText().toString()).toUpperCase());
			params.put("pushid",pushId);

			// The indicator is hidden on each failure path below. On a successful reply it stays
			// up until the LOGIN_RESULT event arrives.
			BaseApplication.showLoading("登录中...");

			UserApi.login(params, new JsonResponseCallback(LoginActivity.this) {
				@Override
				public void onSuccess(ResponseEntity response) {
					if(response.getReturnCode()==1){
						UserTokenInfo userTokenInfo = (UserTokenInfo) response.getData();
						if(userTokenInfo==null){
							BaseApplication.hideLoading();
							ToastUtil.showToastMessage("登录失败，请重试");
						}else {
							UserInfo userInfo = userTokenInfo.getUser();
							EgoDrugApplication.getInstance().loginUser(userInfo, userTokenInfo.getToken());
						}
					}else{
						BaseApplication.hideLoading();
						ToastUtil.showToastMessage(response.getReturnMsg());
					}
				}

				@Override
				public void onError(VolleyError error) {
					BaseApplication.hideLoading();
					ToastUtil.showToastMessage(com.fenbetor.android.volley.VolleyErrorHelper.getMessage(error));
				}
			});
		}
	}

	/**
	 * Checks in order: phone present, phone in mobile-number form, password present. The first
	 * failure shows its hint and stops, so only one message appears.
	 */
	private boolean validateInput(){
		if (StringUtil2.isEmpty(phoneEdit.getText().toString())) {
			makeToast(R.string.login_phone_hint);
			return false;
		}

		if(!StringUtil2.isMobileNumber(phoneEdit.getText().toString())){
			makeToast(R.string.login_phone_hints);
			return false;
		}

		if (StringUtil2.isEmpty(passwordEdit.getText().toString())) {
			makeToast(R.string.login_pwd_hint);
			return false;
		}
		return true;
	}

	private void exitLogin(){

		// When opened for a login on another device, MainActivity is started and this screen stays
		// in the back stack; otherwise it just closes.
		if(loginOtherDevice){
			Intent intent = new Intent(LoginActivity.this,MainActivity.class);
			startActivity(intent);
		}else{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitLogin instead of the default handling, and super is not called for
		// this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitLogin();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onEventMainThread(EventMessage<Boolean> eventMessage){
		if(eventMessage.getEventType().equals("LOGIN_RESULT")){
			BaseApplication.hideLoading();

			if(eventMessage.getMessage()){

				Intent intent = new Intent(this, AutoReceiver.class);
				intent.setAction("VIDEO_TIMER");
				// Request code 0 with the same action and class yields the same PendingIntent each
				// time, so a later login replaces the alarm rather than adding another.
				PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// Fires first right away, then every 10 * 1000 = 10,000 ms of elapsed time since
				// boot, waking the device.
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 10 * 1000, sender);

				exitLogin();

			}else{
				makeToast("登录失败，请重试");
			}

		}
	}
}
