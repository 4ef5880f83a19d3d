/*
 * Shows the user agreement page bundled in the app's assets in a WebView, with zoom support on and
 * text drawn at 85% of normal size. initWebView must run before loadAgreement because it sets
 * webView.
 */
package com.fenbetor.egodrug.purchaser.module.user;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.purchaser.R;

public class UserAgreementActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);

		showModuleTitle("用户协议");
		initWebView();
		loadAgreement();
	}

	private void initWebView(){
		webView = (WebView) findViewById(R.id.wv_content);
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setTextZoom(85);
	}

	private void loadAgreement(){
		webView.loadUrl("file:///android_asset/user_agreement.htm");
	}
}
