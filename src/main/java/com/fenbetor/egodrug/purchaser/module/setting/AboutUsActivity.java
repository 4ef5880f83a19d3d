/*
 * Shows the app's name and version, and lets the user open the user agreement screen or start a
 * phone dial. onCreate binds the views, then attaches the shared click listener, then fills the
 * version text. The two later steps rely on the fields that bindViews sets. One listener serves
 * both clickable rows by switching on the view id.
 */
package com.fenbetor.egodrug.purchaser.module.setting;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.user.UserAgreementActivity;

public class AboutUsActivity extends BaseActivity {
	private TextView versionText;

	private View agreementLayout;

	private View officialNetLayout;

	private View servicePhoneLayout;

	private TextView aboutText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		showModuleTitle(R.string.about_title_level);

		bindViews();
		setClickListeners();
		showAppInfo();
	}

	private void bindViews() {
		aboutText = (TextView) findViewById(R.id.tv_about);
		versionText = (TextView) findViewById(R.id.tv_version);
		agreementLayout = findViewById(R.id.lay_agreement);
		officialNetLayout = findViewById(R.id.lay_official_net);
		servicePhoneLayout = findViewById(R.id.lay_service_phone);
	}

	private void setClickListeners() {
		agreementLayout.setOnClickListener(clickListener);
		servicePhoneLayout.setOnClickListener(clickListener);
	}

	private void showAppInfo() {
		versionText.setText(getAppInfo());
	}

	/**
	 * Created as a field initializer, so it already exists when setClickListeners runs in
	 * onCreate. Ids other than the two cases fall through the switch and do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lay_agreement:
				Intent intent = new Intent(AboutUsActivity.this, UserAgreementActivity.class);
				startActivity(intent);

				break;
			case R.id.lay_service_phone:
				// The number dialled is whatever text the tv_about view holds. ACTION_DIAL only
				// opens the dialer with that number filled in; the user still places the call.
				String strMobile = aboutText.getText().toString();
				Intent dialIntent = new Intent();
				dialIntent.setAction(Intent.ACTION_DIAL);
				dialIntent.setData(Uri.parse("tel:" + strMobile));
				startActivity(dialIntent);
				break;
			}
		}
	};

	/**
	 * 获取应用名称和版本号
	 */
	public String getAppInfo() {
		// Starts from the app_name resource so that a name is still returned if the package lookup
		// below throws NameNotFoundException.
		String result = getResources().getString(R.string.app_name);
		try {
			PackageManager packageManager = getApplicationContext().getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(getPackageName(), 0);
			String appName = (String) packageManager
					.getApplicationLabel(applicationInfo);
			String versionName = packageManager.getPackageInfo(getPackageName(),
					0).versionName;
			// Label and version are joined with no separator, e.g. label "Shop" and version "2.1"
			// give "Shop2.1".
			result = appName + versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
}
