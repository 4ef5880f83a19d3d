/*
 * Base screen for the app: it registers itself with ActivityStack and as the current activity,
 * reports page start and end to MobclickAgent, and offers title-bar helpers, loading indicators
 * and shortcuts that send HTTP requests relative to the configured base URL. onCreate reads the
 * base URL and must run before any requestData call. onResume registers the screen as current and
 * onPause and onDestroy unregister it. Request callbacks added through addRequestCallback are all
 * disabled in onDestroy, so replies that arrive later are not delivered to a dead screen.
 */
package com.fenbetor.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenbetor.android.R;
import com.fenbetor.android.manager.ActivityStack;
import com.fenbetor.android.http.CallbackHandler;
import com.fenbetor.android.http.HttpTask;
import com.fenbetor.android.http.ResponseCallback;
import com.fenbetor.android.http.uploadFile.FileUploader;
import com.fenbetor.android.http.uploadFile.FormFile;
import com.fenbetor.android.utils.ActivityTracker;
import com.fenbetor.android.utils.KeyboardUtil;
import com.fenbetor.android.utils.LoadingDialog;
import com.fenbetor.android.utils.RootUtil;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.progressbar.svprogresshud.SVProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements View.OnClickListener, ResponseCallback {
	/**
	 * Set to this in onCreate, so it is null before super.onCreate runs.
	 */
	protected Activity mContext;
	public boolean isActive = false;
	/**
	 * When false, a screen rebuilt from saved state closes itself in onCreate; a subclass has to
	 * set this to true before super.onCreate runs to keep restored instances.
	 */
	public boolean canRestoreState = false;

	protected Button topRightButton;

	private SVProgressHUD progressDialog;

	/**
	 * Only grows; onDestroy switches each entry off with setEnabled(false) but does not remove it.
	 */
	private List<JsonResponseCallback> mRequestCallbackList=new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before any setContentView call, so subclasses should set their layout after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStack.getInstance().addActivity(this);
		// Read once per instance; a later change to the config's base URL does not reach requests
		// from an activity that already exists.
		baseUrl = BaseApplication.appConfig.getBaseUrl();
		mContext=this;
		// For example, after the system recreates this screen, savedInstanceState is non-null, so
		// the screen finishes at once unless canRestoreState is true.
		if (!canRestoreState && savedInstanceState != null) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Hides the loading HUD and drops the current-activity link before the screen leaves
		// ActivityStack, so no dialog stays attached to a destroyed window.
		clear();
		clearRequestCallback();
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with clear() in onPause and onDestroy, which unset this only while it still points
		// here.
		BaseApplication.setCurrentActivity(this);
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
		ActivityTracker.getInstance().record(this);
		if (!isActive) {
			isActive = true;
		}
	}

	@Override
	protected void onPause() {
		clear();
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);

		// Hides the soft keyboard on the focused window as the screen leaves; an exception here is
		// ignored so that pausing goes on.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// isActive goes back to false only when RootUtil.isAppRunning fails; onResume sets it to
		// true again.
		if (!RootUtil.isAppRunning(this)) {
			isActive = false;
		}
	}


	/**
	 * 清除loading
	 */
	private void clear() {
		hideLoading();
		// The equality check keeps a screen that has already resumed on top from being
		// unregistered when an older screen pauses or is destroyed after it.
		if (BaseApplication.getCurrentActivity() != null && BaseApplication.getCurrentActivity().equals(this)) {
			BaseApplication.setCurrentActivity(null);
		}
	}

	public boolean isLoading() {
		return progressDialog != null && progressDialog.isShowing();
	}

	public void showLoading(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new HUD is built whenever none is showing, so repeated calls while one is
				// visible reuse it and only update the status text.
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = new SVProgressHUD(BaseActivity.this);
				}
				if(text != null){
					progressDialog.showWithStatus(text);
				}
				progressDialog.show();
			}
		});
	}

	public void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Time of the last first back press in onKeyDownExit; 0 means none yet.
	 */
	private long exitTime = 0L;
	@Override
	public void onClick(View v) {
	}


	public void topLeftClick(View v){
		finish();
	}

	protected void hideTopLeftBtn(){
		View leftView = findViewById(R.id.top_left_value);
		if(leftView != null){
			leftView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 *  显示左边文字按钮
	 */
	protected void showTopLeftTextButton(int txtId) {
		TextView button = (TextView) findViewById(R.id.top_left_text);
		if(button != null){
			button.setVisibility(View.VISIBLE);
			// A zero id keeps whatever text the layout already has.
			if (txtId != 0) {
				button.setText(txtId);
			}
		}
	}

	protected void showLineView(boolean isShow) {
	}

	protected void showModuleTitle(int resourceId) {
		showModuleTitle(getString(resourceId));
	}
	protected void showModuleTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.module_title);
		if(titleView != null){
			titleView.setText(title);
		}
	}


	public void topRightClick(View v){

	}


	public void topRightTwoClick(View v){

	}


	/**
	 * Keeps the button in topRightButton; an invalid text or a zero drawable id leaves that part
	 * of the button as it was.
	 */
	protected void showTopRightButton(String text,int drawableResourceId) {
		topRightButton = (Button) findViewById(R.id.top_right_btn);
		if (topRightButton != null) {
			topRightButton.setVisibility(View.VISIBLE);

			if (StringUtil2.isValid(text)) {
				topRightButton.setText(text);
			}
			if (drawableResourceId != 0) {
				topRightButton.setBackgroundResource(drawableResourceId);
			}
		}
	}

	
	protected void hideTopRightBtn(){
		View rightView = findViewById(R.id.top_right_btn);
		if(rightView != null){
			rightView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 *  显示右边图片按钮
	 */
	protected void showTopRightButton(int drawableResourceId) {
		showTopRightButton(null, drawableResourceId);
	}

	/**
	 *  显示右边文字按钮
	 */
	protected void showTopRightTextButton(int textId) {
		showTopRightButton(getString(textId), 0);
	}
	
	protected void showTopRightTwoButton(int drawableResourceId) {
		Button button = (Button) findViewById(R.id.top_right_two_btn);
		if (button != null) {
			button.setVisibility(View.VISIBLE);
			if (drawableResourceId != 0) {
				button.setBackgroundResource(drawableResourceId);
			}
		}
	}
	
	/**
	 * 重新设定右上角按钮的文字或图片
	 */
	protected void resetTopRightButton(String text,int drawableResourceId){
		Button button = (Button) findViewById(R.id.top_right_btn);
		// Replaces the button's layout params with wrap-content in both directions before showing
		// it, so it sizes itself to the new text or image.
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT); 
		if (button != null) {
			button.setLayoutParams(viewParams);
			button.setVisibility(View.VISIBLE);
			if (StringUtil2.isValid(text)) {
				button.setText(text);
			}
			if (drawableResourceId != 0) {
				button.setBackgroundResource(drawableResourceId);
			}
		}
	}

	protected void resetTopRightTextButton(int textId){
		resetTopRightButton(getString(textId), 0);
	}
	protected void makeToast(int resId){
		ToastUtil.showToastResId(resId);
	}
	protected void makeToast(String message){
		// Empty messages are dropped so that no blank toast appears.
		if (!StringUtil2.isEmpty(message)) {
			ToastUtil.showToastMessage(message);
		}
	}
	public String getResString(int resId) {
		return getResources().getString(resId);
	}



	private String baseUrl;
	public void requestData(final String URL,final int method,ResponseCallback callback,String... urlParams){
		// Shows LoadingDialog before the argument check; it is dismissed by success, fail,
		// netError or netTimeout in this class, so subclasses overriding those should call super.
		LoadingDialog.show(this);

		if(StringUtil2.isEmpty(URL) || callback == null){
			return;
		}

		// Plain concatenation: the relative path is appended right after baseUrl with no separator
		// added, so one of the two must supply the slash.
		String url=baseUrl+URL;
		HttpTask task = new HttpTask(this, new CallbackHandler(this, callback), url, method);
		task.execute(urlParams);
	}

	public void requestDataNoShow(final String URL,final int method,ResponseCallback callback,String... urlParams){


		if(StringUtil2.isEmpty(URL) || callback == null){
			return;
		}

		String url=baseUrl+URL;
		HttpTask task = new HttpTask(this, new CallbackHandler(this, callback), url, method);
		task.execute(urlParams);
	}


	public void requestData(final String URL,final int method,ResponseCallback callback,byte[] data,String... urlParams){

		if(StringUtil2.isEmpty(URL) || callback == null){
			return;
		}

		String url=baseUrl+URL;
		HttpTask task = new HttpTask(this, new CallbackHandler(this, callback), url, method,data);
		task.execute(urlParams);
	}

	// cacheTime 参数当前未使用
	public void requestData(final String URL,final int method,ResponseCallback callback,int cacheTime,String... params){
		if(StringUtil2.isEmpty(URL) || callback == null){
			return;
		}

		String url=baseUrl+URL;
		HttpTask task = new HttpTask(this, new CallbackHandler(this, callback), url, method);
		task.execute(params);
	}

	protected boolean onKeyDownExit(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two presses within 2000 ms exit the app. For example, with exitTime 0, a press at
			// 10000 shows the toast and stores 10000; a press at 11500 differs by 1500, so every
			// stacked activity is finished. The key is consumed in both cases.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.showToastResId(R.string.press_again_exit);
				exitTime = System.currentTimeMillis();
			} else {
				ActivityStack.getInstance().finishAllActivities();
				finish();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch-down outside the focused EditText the keyboard is hidden, and normal dispatch
		// then runs so the touched view still gets the event.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				KeyboardUtil.hideKeyboard(v);
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window first and fall back to onTouchEvent only when no view
		// used them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 上传文件
	 */
	public void uploadFiles(String uploadURL,
							Map<String, String> params,
							FormFile[] files,
							FileUploader.UploadListener listener){

		// Delegates to the shared FileUploader built with this activity; progress and results come
		// back through the listener.
		FileUploader.getInstance(this).upload(uploadURL, params, files,listener);
	}

	/**
	 * 列表中存在EditText是否隐藏软键盘
	 * @return 是否隐藏
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the touch point with the field's bounds in window coordinates. For example, a
		// field at (100, 200) sized 300×50 spans x 100–400 and y 200–250, so a touch at (150, 220)
		// returns false and one at (50, 220) returns true. Points exactly on an edge count as
		// outside because the comparisons are strict.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}



	/******************************************************************************************/
	/********************************* 通过回调返回的方式处理一些共有显示逻辑  ************/
	@Override
	public void success(String result) {
		// Each response hook except connect only dismisses LoadingDialog, so subclasses add their
		// own handling on top of it.
		LoadingDialog.dismiss();
	}

	@Override
	public void connect() {

	}

	/*
	 * 请求失败
	 */
	@Override
	public void fail() {
        LoadingDialog.dismiss();
	}

	@Override
	public void netError() {
        LoadingDialog.dismiss();
	}

	/*
	 * 请求超时
	 */
	@Override
	public void netTimeout() {
        LoadingDialog.dismiss();
	}


	public void requestDataJsonPost(final String URL,ResponseCallback callback,JSONObject jsonObject){
		LoadingDialog.show(this);
		if(StringUtil2.isEmpty(URL) || callback == null){
			return;
		}
		if (jsonObject == null) {
			return;
		}
		// Method code 10 is passed to HttpTask, and the JSON text is sent as the task's single
		// parameter.
		int method = 10;
		String url=baseUrl+URL;
		HttpTask task = new HttpTask(this, new CallbackHandler(this, callback), url, method);
		task.execute(jsonObject.toString());
	}


	/**
	 * jsonPost(jsonObject)
	 * 在jsonPost的基础上不做网络请求前的动画的显示
	 */
	public void requestDataJsonPostNoShow(final String URL, ResponseCallback callback,
										  JSONObject jsonObject) {

		if (StringUtil2.isEmpty(URL) || callback == null) {
			return;
		}
		if (jsonObject == null) {
			return;
		}
		int method = 10;
		String url = baseUrl + URL;
		HttpTask task = new HttpTask(this, new CallbackHandler(this, callback), url, method);
		task.execute(jsonObject.toString());
	}


	public void requestDataJsonArray(final String URL, ResponseCallback callback,
									 JSONArray array) {
		LoadingDialog.show(this);

		if (StringUtil2.isEmpty(URL) || callback == null) {
			return;
		}
		if (array == null) {
			return;
		}
		int method = 10;
		String url = baseUrl + URL;
		HttpTask task = new HttpTask(this, new CallbackHandler(this, callback), url, method);
		task.execute(array.toString());
	}



	 /**
	 * 添加回调
	 */
	 public void addRequestCallback(JsonResponseCallback callback){
	 	// Null callbacks are ignored, and nothing stops the same callback from being added twice.
	 	if (callback!=null){
	 		Log.e("callback","加入回调"+this);
	 		mRequestCallbackList.add(callback);
		}
	 }


	 private void clearRequestCallback(){
	 	Log.e("callback","清空回调"+this);
	 	// Callbacks are switched off rather than removed, so any reply still in flight reaches a
	 	// disabled callback.
	 	for (JsonResponseCallback callback:mRequestCallbackList){
	 		callback.setEnabled(false);
		}
	 }


}
