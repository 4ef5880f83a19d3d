/*
 * Settings screen that shows the cache size, clears the cache after a confirm dialog, opens the
 * about and feedback screens, and logs out. Clearing runs on a background thread and reports back
 * through the handler, which shows a toast and re-reads the size. Logout asks the server first.
 * Local session state is cleared, and the screen closed, only when the server answers code 1.
 */
package com.fenbetor.egodrug.purchaser.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.CacheUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.UserApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;

public class SettingActivity extends BaseActivity {
	private TextView cacheValue;
	private AlertView alertView;
	private final int MSG_CLEAR_OK = 100;
	/**
	 * Created while the activity is constructed on the main thread, and the no-argument Handler
	 * binds to the creating thread's looper. So handleMessage runs on the main thread and may
	 * touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CLEAR_OK) {
				makeToast(R.string.setting_clear_ok_level);
				refreshCacheSize();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		showModuleTitle(R.string.setting_title_level);

		refreshCacheSize();
	}

	private void refreshCacheSize() {
		// Looked up once and kept, since this runs from onCreate and again after every clear.
		if (null == cacheValue) {
			cacheValue = (TextView) findViewById(R.id.cache_value);
		}

		try {
			cacheValue.setText(CacheUtil.getCacheSize(SettingActivity.this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearOnclick(View view) {
		alertView = new AlertView("是否清除缓存？", null, "取消",
				null, new String[] {"确定" }, SettingActivity.this, AlertView.Style.Alert,
				new AlertItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// A negative position is taken as the cancel choice. The only other entry
						// is the single confirm button at index 0.
						if (position < 0) {
							alertView.dismiss();
						} else {
							// Clearing runs off the main thread, so it must not touch views; the
							// result goes back through handler instead.
							new Thread(new Runnable() {
								@Override
								public void run() {
									CacheUtil.clearCache(SettingActivity.this);
									handler.sendEmptyMessage(MSG_CLEAR_OK);
								}
							}).start();
						}
					}
				});
		if (!alertView.isShowing()) {
			alertView.show();
		}
	}


	@Override
	public void onDestroy() {
		// Drops any pending MSG_CLEAR_OK so that no toast or view update runs after the screen is
		// gone.
		this.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void aboutOnclick(View view) {
		startActivity(new Intent(this, AboutUsActivity.class));
	}

	public void feedBackOnclick(View view) {
		startActivity(new Intent(this, FeedBackActivity.class));
	}

	public void exitOnClick(View view) {
		logout();
	}

	private void logout(){
		UserApi.logout(new JsonResponseCallback(SettingActivity.this) {
			@Override
			public void onSuccess(ResponseEntity response) {
				if(response.getReturnCode()==1){
					makeToast(R.string.logout_lavel);
					if(EgoDrugApplication.getInstance().isLogined()){
						UserSession.getInstance().setMainStoreId("");
						EgoDrugApplication.getInstance().logoutUser();
					}
					finish();
				}else{
					if(!com.fenbetor.android.utils.StringUtil2.isEmpty(response.getReturnMsg())){
						makeToast(response.getReturnMsg());
					}
				}
			}
		});
	}

}
