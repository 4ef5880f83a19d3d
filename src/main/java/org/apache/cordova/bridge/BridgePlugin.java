/*
 * A Cordova plugin that lets web pages drive the hosting activity through a single postMessage
 * action whose first argument is a JSON object with action, optional type and optional data.
 * execute parses that object, maps action onto the Action enum and performs the step, mostly by
 * posting a Runnable to the activity's UI thread that later reports success or error through the
 * CallbackContext. initialize must run before execute, since it stores the activity every case
 * uses. The latest CallbackContext is also kept in a field so onActivityResult can answer it.
 */
package org.apache.cordova.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velbera.yfhyd.activity.ImgPreviewActivity;
import com.velbera.yfhyd.activity.YfHydActivity;
import com.velbera.yfhyd.base.BaseWebViewActivity;
import com.velbera.yfhyd.base.ParcelMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgePlugin extends CordovaPlugin {

	/**
	 * 界面执行动作
	 */
	private enum Action {
		/**
		 * 返回
		 */
		back,

		/**
		 * 关闭
		 */
		close,

		/**
		 * 设置头部标题
		 */
		setTitle,

		/**
		 * 新页面打开
		 */
		openNewPage,

		/**
		 * 隐藏键盘
		 */
		hideKeyboard,

		/**
		 * 隐藏头部右侧按钮
		 */
		hideRightBtn,

		/**
		 * 显示头部右侧按钮
		 */
		showRightBtn,

		/**
		 * 触发头部右侧按钮点击事件
		 */
		clickRightBtn,

		/**
		 * 图片预览Activity
		 */
		imagePreview,

		/**
		 * 刷新token
		 */
		refreshToken,

		addCloseConfirmUrl
	}

	/**
	 * 界面类型
	 */
	private enum Type {
		/**
		 * Activity载体
		 */
		ACTIVITY, FRAGEMENT
	}

	private Activity activity;
	/**
	 * Overwritten on every execute call; onActivityResult answers whichever context came last.
	 */
	private CallbackContext callbackContext;

	@Override
	public void initialize(CordovaInterface cordova, final CordovaWebView webView) {
		activity = cordova.getActivity();
	}

	@Override
	public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		boolean onNative = false;


		// Any other action name skips all handling and returns false, which tells Cordova the
		// action was not recognised.
		if (action.equalsIgnoreCase("postMessage")) {
			final Action bridgeAction;
			final JSONObject dataJson;
			try {
				// A missing first argument or missing action key throws JSONException out of
				// execute, since only IllegalArgumentException is caught below. Example input:
				// action setTitle with data holding title Pay.
				JSONObject json = args.getJSONObject(0);

				String actionAsString = json.getString("action");
				String typeAsString;
				if (json.has("type")) {
					typeAsString = json.getString("type");
				}else {
					// type defaults to ACTIVITY and only has to name a Type constant; valueOf is
					// case-sensitive, so lower-case activity makes execute return false.
					typeAsString = Type.ACTIVITY.toString();
				}
				bridgeAction = Action.valueOf(actionAsString);
				// 校验类型是否合法
				Type.valueOf(typeAsString);

				if (json.has("data")) {
					// data defaults to an empty object, so cases that read a key from it fail
					// inside their own try blocks instead of on null.
					dataJson = json.getJSONObject("data");
				} else {
					dataJson = new JSONObject();
				}
			} catch (IllegalArgumentException e) {
				Log.e(BridgePlugin.class.getSimpleName(), "BridgePlugin Unexpected Error", e);
				return false;
			}
			try {
				// A true return means the step was accepted and usually queued on the UI thread;
				// whether it worked arrives later through the callback.
				switch (bridgeAction) {
					case back:
						// 拦截返回
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Steps back in the web view's history when possible, otherwise
								// finishes the activity.
								if (webView.canGoBack()) {
									webView.getEngine().goBack();
								}else {
									activity.finish();
								}

								callbackContext.success();
							}
						});
						onNative = true;
						break;
					case close:
						final JSONObject data = dataJson;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Optional params are passed to the caller as a ParcelMap
									// under the RESULT extra with RESULT_OK; without them no
									// result is set before finishing.
									if(data.has("params")) {
										ParcelMap params = new ParcelMap().putJSONObject(data.getJSONObject("params"));

										Intent intentSend = new Intent();
										intentSend.putExtra("RESULT", params);
										activity.setResult(Activity.RESULT_OK, intentSend);
									}
									activity.finish();
									callbackContext.success();
								} catch (JSONException e) {
									Log.e(BridgePlugin.class.getSimpleName(), "BridgePlugin Unexpected Error", e);
									callbackContext.error("BridgePlugin Execute Error");
								}
							}
						});
						onNative = true;
						break;
					case setTitle:
						// 设置头部标题文字
						final JSONObject titleData = dataJson;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The cast fails if the host is not a BaseWebViewActivity, and a
								// missing title key throws; both end in an error callback.
								try {
									((BaseWebViewActivity) activity).getTitleBarView().setTitleText(titleData.getString("title"));
									callbackContext.success();
								} catch(Exception e) {
									Log.e(BridgePlugin.class.getSimpleName(), "BridgePlugin Unexpected Error", e);
									callbackContext.error("BridgePlugin Execute Error");
								}
							}
						});
						onNative = true;
						break;
					case openNewPage:
						final JSONObject openNewPageData = dataJson;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// url is required; title, params and cookies are optional, and
									// isClose equal to 1 finishes the current page after the new
									// one is started.
									String url = openNewPageData.getString("url");
									String title = null;
									if (openNewPageData.has("title")) {
										title = openNewPageData.getString("title");
									}

									ParcelMap params = null;
									if (openNewPageData.has("params")) {
										params = new ParcelMap().putJSONObject(openNewPageData.getJSONObject("params"));
									}
									ParcelMap cookies = null;
									if(openNewPageData.has("cookies")) {
										cookies = new ParcelMap().putJSONObject(openNewPageData.getJSONObject(("cookies")));
									}
									int isClose = 0;
									if (openNewPageData.has("isClose")) {
										isClose = openNewPageData.getInt("isClose");
									}
									Intent intent;
									intent = YfHydActivity.getIntent(activity,
											url,
											title,
											params,
											cookies);
									activity.startActivity(intent);
									if (isClose == 1) {
										activity.finish();
									}
									callbackContext.success();
								} catch(Exception e) {
									Log.e(BridgePlugin.class.getSimpleName(), "BridgePlugin Unexpected Error", e);
									callbackContext.error("BridgePlugin Execute Error");
								}
							}
						});
						onNative = true;
						break;
					case hideKeyboard:
						// 隐藏键盘
						final InputMethodManager inputMethodManager = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Destroyed state is read now on the calling thread, before the Runnable
						// is posted: isDestroyed on API 18 and above, isFinishing below that.
						final boolean destroy;
						if (Build.VERSION.SDK_INT >= 18) {
							destroy = activity.isDestroyed();
						} else {
							destroy = activity.isFinishing();
						}

						// This runs on the UI thread and sends no success callback; only
						// failures are reported.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try{
									if (null != inputMethodManager && inputMethodManager.isActive() && !destroy) {
										View focusView = activity.getCurrentFocus();
										// The keyboard is hidden only from a focused view that is
										// still attached to a window; with nothing focused the
										// step does nothing.
										if (focusView != null && focusView.getWindowToken() != null){
											focusView.clearFocus();
											inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
										}
									}
								} catch (Exception e) {
									Log.e(BridgePlugin.class.getSimpleName(), "BridgePlugin Unexpected Error", e);
									callbackContext.error("BridgePlugin Execute Error");
								}
							}
						});
						onNative = true;
						break;
					case hideRightBtn:
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									((BaseWebViewActivity) activity).getTitleBarView().getRightBtnImgView().setVisibility(View.GONE);
									callbackContext.success();
								} catch(Exception e) {
									Log.e(BridgePlugin.class.getSimpleName(), "BridgePlugin Unexpected Error", e);
									callbackContext.error("BridgePlugin Execute Error");
								}
							}
						});
						onNative = true;
						break;
					case showRightBtn:
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									((BaseWebViewActivity) activity).getTitleBarView().getRightBtnImgView().setVisibility(View.VISIBLE);
									callbackContext.success();
								} catch(Exception e) {
									Log.e(BridgePlugin.class.getSimpleName(), "BridgePlugin Unexpected Error", e);
									callbackContext.error("BridgePlugin Execute Error");
								}
							}
						});
						onNative = true;
						break;
					case clickRightBtn:
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Simulates a tap on the title bar's right button, running its
								// click listener as if the user pressed it.
								try {
									((BaseWebViewActivity) activity).getTitleBarView().getRightBtnImgView().callOnClick();
									callbackContext.success();
								} catch(Exception e) {
									Log.e(BridgePlugin.class.getSimpleName(), "BridgePlugin Unexpected Error", e);
									callbackContext.error("BridgePlugin Execute Error");
								}
							}
						});
						onNative = true;
						break;
					case imagePreview:
						// 图片预览
						final JSONObject imageData = dataJson;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									String url = imageData.getString("url");
									ImgPreviewActivity.showImagePreview(activity, url);
									callbackContext.success();
								} catch(Exception e) {
									Log.e(BridgePlugin.class.getSimpleName(), "BridgePlugin Unexpected Error", e);
									callbackContext.error("BridgePlugin Execute Error");
								}
							}
						});
						onNative = true;
						break;
					// Answers success at once without doing anything else.
					case refreshToken:
						// 刷新token
						callbackContext.success();
						onNative = true;
						break;
					case addCloseConfirmUrl:
						// 设置返回前提示的URL
						String url;
						// Unlike the other cases this runs on the calling thread. Both url and
						// closeTip are required; a missing key throws and ends in the error
						// callback.
						try {
							url = dataJson.getString("url");
							if (null != url) {
								String closeTip = dataJson.getString("closeTip");

								((BaseWebViewActivity) activity).addCloseConfirmUrl(url, closeTip);
								callbackContext.success();
							} else {
								callbackContext.error("url is null");
							}
						} catch (Exception e) {
							Log.e(BridgePlugin.class.getSimpleName(), "BridgePlugin Unexpected Error", e);
							callbackContext.error("BridgePlugin Execute Error");
						}

						onNative = true;
						break;
					default:
						onNative = false;
						break;
				}
			} catch (Exception e) {
				// Exceptions escaping the switch make execute return false; failures inside posted
				// Runnables are reported through the callback instead.
				Log.e(BridgePlugin.class.getSimpleName(), "BridgePlugin Unexpected Error", e);
				onNative = false;
			}
		}
		return onNative;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends success to the last stored CallbackContext for any activity result, ignoring the codes
	 * and data; it needs execute to have run at least once, otherwise the field is null.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		callbackContext.success();
	}
}
