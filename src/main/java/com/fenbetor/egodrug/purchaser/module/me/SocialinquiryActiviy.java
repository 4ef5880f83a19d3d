/*
 * Loads social insurance account details from OutpatientApi and fills a set of text views. A
 * ProgressLayout shows progress, then content or an error view whose retry reloads. The top-right
 * button opens an alert that asks for an unbind password. Confirming encrypts the password and
 * calls unbindSocialCard; on success the cached user's auth flag is set to 0 and saved, and the
 * screen closes.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.EncryptUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OutpatientApi;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.model.SocialQuery;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 社保
 */

public class SocialinquiryActiviy extends BaseActivity implements AlertItemClickListener {
	private TextView nameView,insuranceView,ssidView,balanceView,healthView,yearView,payView,stateView,workView,idView,companyView;
	private SocialQuery query;
	private Button rightButton;
	private AlertView alertView;
	private EditText passwordEdit;
	private ProgressLayout progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_layout);
		initViews();
		loadQuery();
	}

	private void initViews(){
		nameView=(TextView)findViewById(R.id.text_security_name);
		insuranceView=(TextView)findViewById(R.id.text_security_Insurance);
		ssidView=(TextView)findViewById(R.id.text_security_s);
		balanceView=(TextView)findViewById(R.id.text_security_balance);
		healthView=(TextView)findViewById(R.id.text_security_healthy);
		yearView=(TextView)findViewById(R.id.text_security_year);
		payView=(TextView)findViewById(R.id.text_security_Pay);
		stateView=(TextView)findViewById(R.id.text_security_state);
		workView=(TextView)findViewById(R.id.text_security_work);
		idView=(TextView)findViewById(R.id.text_security_id);
		companyView=(TextView)findViewById(R.id.text_security_company);
		rightButton=findViewById(R.id.button_top_right_btn);
		// The activity itself is the click listener, and onClick below routes this button to the
		// unbind dialog.
		rightButton.setOnClickListener(this);
		progressLayout = findViewById(R.id.lay_progress);
		progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
			@Override
			public void onRetry() {
				loadQuery();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Base class handling runs first, then the view ID picks the action; other IDs fall
		// through with nothing extra done.
		super.onClick(v);
		switch (v.getId()){
			case R.id.button_top_right_btn:
				showUnbindDialog();
				break;
		}
	}

	private void loadQuery(){
		// The progress view is shown before each request, retries included, and is replaced by the
		// content or the error view in the callbacks.
		progressLayout.showProgress();
		OutpatientApi.getSocialAccountInfo(new JsonResponseCallback(this) {
			@Override
			public void onSuccess(ResponseEntity response) {
				// Return code 1 is the only success value. Any other code shows the server message
				// and the error view, which offers retry.
				if(response.getReturnCode() == 1){
					query = (SocialQuery)response.getData();
					progressLayout.showContent();
					nameView.setText(query.getName());
					insuranceView.setText(query.getMedicareId());
					ssidView.setText(query.getSsid());
					// '#.##' keeps at most two decimals and drops trailing zeros, so 12.50 shows
					// as 12.5, 3.456 as 3.46 and 7.0 as 7.
					DecimalFormat df = new DecimalFormat("#.##");
					balanceView.setText(df.format(query.getPersonalAccountBalance()));
					healthView.setText(query.getHealthAccountBalance());
					yearView.setText(query.getCarriedForwardYear());
					payView.setText(df.format(query.getPaymentSalary()));
					stateView.setText(query.getCardStateName());
					workView.setText(query.getWorkTypeName());
					idView.setText(query.getPersonalIdentityName());
					companyView.setText(query.getCompanyName());
				}else{
					makeToast(response.getReturnMsg());
					progressLayout.showError();
				}
			}
			@Override
			public void onError(VolleyError error) {
				// Base error handling runs first, then the error view offers retry.
				super.onError(error);
				progressLayout.showError();
			}
		});
	}

	protected void showUnbindDialog() {
		// A new AlertView is built on every tap, with a cancel button and a single confirm button,
		// and this activity receives its item clicks.
		alertView = new AlertView("提示", "请输入解绑密码！",
				"取消", null, new String[] { "确定" },
				this, AlertView.Style.Alert,
				this);
		ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.alertext_form, null);
		// passwordEdit is repointed to the field of the newest dialog, which is the one
		// onItemClick reads.
		passwordEdit = (EditText) extView.findViewById(R.id.etName);
		alertView.addExtView(extView);
		if(alertView!=null && !alertView.isShowing()){
			alertView.show();
		}
	}

	@Override
	public void onItemClick(Object o, int position) {
		// Acts only on clicks that come from the current dialog with a position other than -1.
		if (o == alertView && position != -1) {
			Map inMap = new HashMap();
			// The password is trimmed and passed through EncryptUtil.encrypt before it is sent.
			inMap.put("password", EncryptUtil.encrypt(passwordEdit.getText().toString().trim()));
			OutpatientApi.unbindSocialCard(inMap, new JsonResponseCallback(this) {
				@Override
				public void onSuccess(ResponseEntity response) {
					if(response.getReturnCode() == 1){
						// Marks the user as no longer authenticated in memory.
						UserSession.getInstance().getUserInfo().setIsAuth(0);
						// Stored, so the change outlives the process.
						UserSession.getInstance().setUserInfo(UserSession.getInstance().getUserInfo());
						makeToast("解绑成功");
						// Closes the screen after a successful unbind. On a non-success code the
						// message is shown and the screen stays open.
						finish();
					}else{
						makeToast(response.getReturnMsg());
					}
				}
			});
		}
	}
}
