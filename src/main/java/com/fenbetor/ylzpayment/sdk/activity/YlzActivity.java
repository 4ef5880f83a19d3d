package com.fenbetor.ylzpayment.sdk.activity;

import android.app.Activity;

/**
 * Base of the wallet's screens: doFinish closes the screen, from any thread.
 */
public class YlzActivity extends Activity {

	public void doFinish() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
}
