/*
 * PayMan holds the state and dispatch logic for one payment at a time, kept in static fields and
 * one lazily created singleton. refreshData fills the shared payBean from a charge's JSON, and
 * callPay then reads its channel to choose a route. ALI_APP runs the Alipay SDK on a worker
 * thread, and WX_APP sends a WeChat PayReq. JKT_APP goes through the payment SDK's own PayMan, and
 * web channels open WebActivity with an HTML form or a direct URL. Each outcome becomes a RespBean
 * sent to up to two static listeners, listener1 before listener2. pay() only opens YlzpayActivity
 * with the chargeNo, and setDebugMode chooses the server roots used elsewhere.
 */
package com.fenbetor.ylzpay.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fenbetor.ylzpay.activity.WebActivity;
import com.fenbetor.ylzpay.activity.YlzpayActivity;
import com.fenbetor.ylzpay.bean.PayBean;
import com.fenbetor.ylzpay.bean.PayCredential;
import com.fenbetor.ylzpay.bean.RespBean;
import com.fenbetor.ylzpay.interf.GoFrontListener;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.view.dialog.WaitDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMan {

	/**
	 * 发送支付宝支付结果的what
	 * */
	public static final int HANDLER_ALI_PAY_RESULT = 101;

	/**
	 * 发送支付宝 后台没有传递有必须参数的what
	 * */
	public static final int HANDLER_ALI_PAY_LACK_PARAM = 102;

	/**
	 * 管理类的单利对象
	 * */
	private static PayMan sInstance = null;

	/**
	 * 支付监听
	 * */
	public static PayResuleListener mPayResuleListener1;
	/**
	 * Second result listener; pay and callPay overwrite it only when they are given a non-null
	 * listener, so passing null keeps the one already set.
	 */
	public static PayResuleListener mPayResuleListener2;

	/**
	 * 面板Activity
	 * */
	public static YlzpayActivity mYlzPayActivity;

	/**
	 * 提示框
	 * */
	private WaitDialog mDialog;

	/**
	 * Only stored here and handed out through the static getter and setter; this class never calls
	 * it.
	 */
	private static GoFrontListener mGoFrontListener;

	/**
	 * One shared bean for the whole process; refreshData clears and refills this same instance, so
	 * every pay route reads whatever the last refresh left in it.
	 */
	private static final PayBean payBean = new PayBean();

	@SuppressLint("HandlerLeak")
	Handler mAliRespHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object resultObj = msg.obj;

			// 隐藏提示框
			dismissDialog();

			switch (msg.what) {
			// 支付宝支付结果
			case HANDLER_ALI_PAY_RESULT: {
				PayLogs.d("PayMan获取支付宝支付结果");
				// With neither listener set, the Alipay result is dropped once the dialog is
				// hidden.
				if (mPayResuleListener1 != null
						|| mPayResuleListener2 != null) {
					RespBean respBean = new RespBean();
					// Reads the map returned by payV2 under the keys "result" and "resultStatus";
					// when obj is not a Map, the listeners get 6004 "没有返回数据".
					if (resultObj != null && resultObj instanceof Map<?, ?>) {
						@SuppressWarnings("unchecked")
						Map<String, String> map = (Map<String, String>) resultObj;
						respBean.setSources(map.get("result"));
						String status = map.get("resultStatus");
						if (status != null) {
							
							// Only "9000" counts as success. "8000", "4000", "6001", "6002" and
							// "6004" keep their own number as errCode, each with its own message.
							// Any other status, for example "5000", becomes 6006 "支付错误".
							if(status.equals("9000")){
								PayLogs.d("PayMan支付宝支付结果9000");
								respBean.setErrCode(9000);
								respBean.setMessage("支付成功");
								respBean.setMethod("支付宝支付");
								respBean.setSuccess(true);
							}else if(status.equals("8000")){
								PayLogs.d("PayMan支付宝支付结果8000");
								respBean.setErrCode(8000);
								respBean.setMessage("支付正在处理中");
								respBean.setMethod("支付宝支付");
								respBean.setSuccess(false);
							}else if(status.equals("4000")){
								PayLogs.d("PayMan支付宝支付结果4000");
								respBean.setErrCode(4000);
								respBean.setMessage("支付失败");
								respBean.setMethod("支付宝支付");
								respBean.setSuccess(false);
							}else if(status.equals("6001")){
								PayLogs.d("PayMan支付宝支付结果6001");
								respBean.setErrCode(6001);
								respBean.setMessage("取消支付");
								respBean.setMethod("支付宝支付");
								respBean.setSuccess(false);
							}else if(status.equals("6002")){
								PayLogs.d("PayMan支付宝支付结果6002");
								respBean.setErrCode(6002);
								respBean.setMessage("链接出错");
								respBean.setMethod("支付宝支付");
								respBean.setSuccess(false);
							}else if(status.equals("6004")){
								PayLogs.d("PayMan支付宝支付结果6004");
								respBean.setErrCode(6004);
								respBean.setMessage("支付结果未知");
								respBean.setMethod("支付宝支付");
								respBean.setSuccess(false);
							}else{
								PayLogs.d("PayMan支付宝支付结果未知");
								respBean.setErrCode(6006);
								respBean.setMessage("支付错误");
								respBean.setMethod("支付宝支付");
								respBean.setSuccess(false);
							}
						} else {
							// A map without "resultStatus" also reports 6004, but with a different
							// message from the not-a-Map case below.
							PayLogs.d("PayMan支付宝支付结果未知");
							respBean.setErrCode(6004);
							respBean.setMessage("没有获取到返回结果");
							respBean.setMethod("支付宝支付");
							respBean.setSuccess(false);
						}

					} else {
						PayLogs.d("PayMan支付宝支付结果未知");
						respBean = getErrRespBean(6004, "没有返回数据", "支付宝支付");
					}

					if (mPayResuleListener1 != null) {
						mPayResuleListener1.payResp(respBean);
					}

					if (mPayResuleListener2 != null) {
						mPayResuleListener2.payResp(respBean);
					}

				}
			}
				break;
			// 支付宝支付参数不全
			case HANDLER_ALI_PAY_LACK_PARAM:
				// Each listener gets its own RespBean built by getErrRespBean, with 6005 and
				// method "支付宝支付".
				PayLogs.d("PayMan支付宝支付，参数不全");
				if (mPayResuleListener1 != null) {
					RespBean respBean = getErrRespBean(6005, "参数不全", "支付宝支付");
					mPayResuleListener1.payResp(respBean);
				}
				if (mPayResuleListener2 != null) {
					RespBean respBean = getErrRespBean(6005, "参数不全", "支付宝支付");
					mPayResuleListener2.payResp(respBean);
				}
				break;

			}
		}
	};

	/**
	 * The constructor is private, so this is the only way to obtain an instance; the first call
	 * also fixes which thread mAliRespHandler runs on.
	 */
	public static PayMan getInstance() {
		if (sInstance == null) {
			sInstance = new PayMan();
		}
		PayLogs.d("PayMan获取对象");
		return sInstance;
	}

	/**
	 * clear runs before parsing, so a string that is not a valid JSON object leaves payBean
	 * cleared rather than holding the previous charge. The return value is sInstance, which is
	 * null until getInstance has run.
	 */
	public static PayMan refreshData(String jsonString) {

		try {
			PayLogs.d("PayMan刷新数据，数据为：" + jsonString);
			payBean.clear();
			payBean.parseFromJson(new JSONObject(jsonString));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sInstance;
	}

	/**
	 * payV2 blocks until the user leaves the Alipay flow, so the whole check-and-pay sequence runs
	 * on a new thread and reports back only through mAliRespHandler.
	 */
	private void payAli(final Activity activity) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				if (payBean == null) {
					Message msg = mAliRespHandler.obtainMessage();
					msg.what = HANDLER_ALI_PAY_LACK_PARAM;
					mAliRespHandler.sendMessage(msg);
				} else {
					PayCredential credential = payBean.getCredential();
					if (credential == null) {
						Message msg = mAliRespHandler.obtainMessage();
						msg.what = HANDLER_ALI_PAY_LACK_PARAM;
						mAliRespHandler.sendMessage(msg);
					} else {
						Object aliObject = credential.getALI_APP();
						// The ALI_APP credential must be a String of order info; any other type,
						// null or an empty string sends HANDLER_ALI_PAY_LACK_PARAM.
						if (aliObject == null || !(aliObject instanceof String)) {
							Message msg = mAliRespHandler.obtainMessage();
							msg.what = HANDLER_ALI_PAY_LACK_PARAM;
							mAliRespHandler.sendMessage(msg);
							return;
						}
						String orderInfo = (String) aliObject;

						if (TextUtils.isEmpty(orderInfo)) {
							Message msg = mAliRespHandler.obtainMessage();
							msg.what = HANDLER_ALI_PAY_LACK_PARAM;
							mAliRespHandler.sendMessage(msg);
						} else {
							PayLogs.d("PayMan开始支付宝支付");
							PayTask alipay = new PayTask(activity);
							Map<String, String> result = alipay.payV2(orderInfo,
									false);
							// The result is posted rather than delivered here, so listeners run on
							// the handler's thread and not on the worker thread.
							Message msg = mAliRespHandler.obtainMessage();
							msg.obj = result;
							msg.what = HANDLER_ALI_PAY_RESULT;
							mAliRespHandler.sendMessage(msg);
						}
					}
				}
			}
		};

		// 在子线程中发起支付宝支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Opens WebActivity with the stored HTML under the "data" extra; the extra is left out when
	 * getHtml returns null.
	 */
	private void payBank(Activity activity) {
		String html = payBean.getHtml();
		PayLogs.d("PayMan银联表单支付，表单为：" + html);
		Intent mIntent = new Intent(activity, WebActivity.class);
		if (payBean.getHtml() != null) {
			mIntent.putExtra("data", payBean.getHtml());
		}
		activity.startActivity(mIntent);
	}

	/**
	 * Skips payBean entirely and passes htmlData through unchanged.
	 */
	public void payHtmlData(Activity activity, String htmlData) {
		Intent mIntent = new Intent(activity, WebActivity.class);
		mIntent.putExtra("data", htmlData);
		activity.startActivity(mIntent);
	}

	/**
	 * The JKT_APP credential must be a JSONObject; otherwise both listeners get 6005. Any
	 * exception thrown inside this method turns into 8888 "内部错误".
	 */
	private void payJKT(final Activity activity) {

		try {
			if (payBean == null) {
				PayLogs.d("PayMan健康通支付参数不全");
				if (mPayResuleListener1 != null) {
					RespBean respBean = getErrRespBean(6005, "参数不全", "健康通支付");
					mPayResuleListener1.payResp(respBean);
				}
				if (mPayResuleListener2 != null) {
					RespBean respBean = getErrRespBean(6005, "参数不全", "健康通支付");
					mPayResuleListener2.payResp(respBean);
				}
			} else {
				PayCredential credential = payBean.getCredential();
				if (credential == null) {
					PayLogs.d("PayMan健康通支付参数不全");
					if (mPayResuleListener1 != null) {
						RespBean respBean = getErrRespBean(6005, "参数不全", "健康通支付");
						mPayResuleListener1.payResp(respBean);
					}
					if (mPayResuleListener2 != null) {
						RespBean respBean = getErrRespBean(6005, "参数不全", "健康通支付");
						mPayResuleListener2.payResp(respBean);
					}
				} else {
					Object jktObject = credential.getJKT_APP();
					if (jktObject == null || !(jktObject instanceof JSONObject)) {
						PayLogs.d("PayMan健康通支付参数不全");
						if (mPayResuleListener1 != null) {
							RespBean respBean = getErrRespBean(6005, "参数不全",
									"健康通支付");
							mPayResuleListener1.payResp(respBean);
						}
						if (mPayResuleListener2 != null) {
							RespBean respBean = getErrRespBean(6005, "参数不全",
									"健康通支付");
							mPayResuleListener2.payResp(respBean);
						}
					} else {
						PayLogs.d("PayMan开始健康通支付");
						JSONObject obj = (JSONObject) jktObject;
						// The result handler is installed before pay is called, so the SDK has
						// somewhere to send the outcome of this payment.
						com.fenbetor.ylzpayment.sdk.pay.PayMan
								.setPayResultHandler(new Handler() {

									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										// Messages whose obj is not a RespBean are ignored, and
										// the listeners are not told.
										if (msg.obj == null
												|| !(msg.obj instanceof RespBean))
											return;
										RespBean respBean = (RespBean) msg.obj;
										// Copies only errCode, message and success into a fresh
										// bean whose method is "健康通支付"; sources and openid are not
										// carried over.
										RespBean bean = new RespBean();
										bean.setErrCode(respBean.getErrCode());
										bean.setMessage(respBean.getMessage());
										bean.setSuccess(respBean.isSuccess());
										bean.setMethod("健康通支付");

										PayLogs.d("PayMan健康通支付结果："
												+ bean.getErrCode());

										if (mPayResuleListener1 != null) {
											mPayResuleListener1.payResp(bean);
										}
										if (mPayResuleListener2 != null) {
											mPayResuleListener2.payResp(bean);
										}

									}
								});
						com.fenbetor.ylzpayment.sdk.pay.PayMan.pay(activity,
								obj, null, null, null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			PayLogs.d("PayMan健康通支付内部错误");
			if (mPayResuleListener1 != null) {
				RespBean respBean = getErrRespBean(8888, "内部错误", "健康通支付");
				mPayResuleListener1.payResp(respBean);
			}
			if (mPayResuleListener2 != null) {
				RespBean respBean = getErrRespBean(8888, "内部错误", "健康通支付");
				mPayResuleListener2.payResp(respBean);
			}
		}
	}
	
	/**
	 * Opens WebActivity with getDirectUrl under the "url" extra, which is left out when the URL is
	 * null.
	 */
	private void payDefault(Activity activity) {
		String directUrl = payBean.getDirectUrl();
		PayLogs.d("PayMan默认支付，使用链接："+directUrl);
		Intent mIntent = new Intent(activity, WebActivity.class);

		if (payBean.getDirectUrl() != null) {
			mIntent.putExtra("url", payBean.getDirectUrl());
		}

		activity.startActivity(mIntent);
	}

	private void payWx(Context context) {

		if (payBean == null) {
			PayLogs.d("PayMan微信支付参数不全");
			if (mPayResuleListener1 != null) {
				RespBean respBean = getErrRespBean(6005, "参数不全", "微信支付");
				mPayResuleListener1.payResp(respBean);
			}
			if (mPayResuleListener2 != null) {
				RespBean respBean = getErrRespBean(6005, "参数不全", "微信支付");
				mPayResuleListener2.payResp(respBean);
			}
		} else {
			PayCredential credential = payBean.getCredential();
			if (credential == null) {
				PayLogs.d("PayMan微信支付参数不全");
				if (mPayResuleListener1 != null) {
					RespBean respBean = getErrRespBean(6005, "参数不全", "微信支付");
					mPayResuleListener1.payResp(respBean);
				}
				if (mPayResuleListener2 != null) {
					RespBean respBean = getErrRespBean(6005, "参数不全", "微信支付");
					mPayResuleListener2.payResp(respBean);
				}
			} else {
				// The WX_APP credential must be a JSONObject. Its keys are read exactly as
				// written, with nonceStr and timeStamp in mixed case. optString gives "" for a
				// missing key, so absent fields are sent as empty strings rather than rejected.
				Object wxObject = credential.getWX_APP();
				if (wxObject == null || !(wxObject instanceof JSONObject)) {
					PayLogs.d("PayMan微信支付参数不全");
					if (mPayResuleListener1 != null) {
						RespBean respBean = getErrRespBean(6005, "参数不全", "微信支付");
						mPayResuleListener1.payResp(respBean);
					}
					if (mPayResuleListener2 != null) {
						RespBean respBean = getErrRespBean(6005, "参数不全", "微信支付");
						mPayResuleListener2.payResp(respBean);
					}
				} else {
					PayLogs.d("PayMan开始微信支付");
					JSONObject obj = (JSONObject) wxObject;
					// IWXAPI的实例，用于后续发送给微信请求
					IWXAPI api = WXAPIFactory.createWXAPI(context, null);
					api.registerApp(obj.optString("appid"));

					// Stores the appid in PayConstants so that code outside this method can read
					// it.
					PayConstants.wx_appid = obj.optString("appid");

					PayReq request = new PayReq();
					request.appId = obj.optString("appid");
					request.partnerId = obj.optString("partnerid");
					request.prepayId = obj.optString("prepayid");
					request.packageValue = obj.optString("package");
					request.nonceStr = obj.optString("nonceStr");
					request.timeStamp = obj.optString("timeStamp");
					request.sign = obj.optString("sign");

					// Only a false return is reported, as 6009; when sendReq returns true, this
					// method tells the listeners nothing.
					boolean isSuccess = api.sendReq(request);

					if (!isSuccess) {
						PayLogs.d("PayMan发起微信支付失败");
						if (mPayResuleListener1 != null) {
							RespBean respBean = getErrRespBean(6009, "微信支付失败", "微信支付");
							mPayResuleListener1.payResp(respBean);
						}
						if (mPayResuleListener2 != null) {
							RespBean respBean = getErrRespBean(6009, "微信支付失败", "微信支付");
							mPayResuleListener2.payResp(respBean);
						}
					}
				}
			}
		}
	}

	private PayMan() {

	}

	/**
	 * Returns sInstance so the calls can be chained.
	 */
	public PayMan setPayResuleListener1(PayResuleListener listener) {
		mPayResuleListener1 = listener;
		return sInstance;
	}

	public PayMan setPayResule(PayResuleListener listener) {
		mPayResuleListener2 = listener;
		return sInstance;
	}

	public PayResuleListener getPayResuleListener1() {
		return mPayResuleListener1;
	}

	public PayResuleListener getPayResuleListener2() {
		return mPayResuleListener2;
	}

	public static interface PayResuleListener {
		public void payResp(RespBean bean);
	}

	public void pay(Activity activity, String chargeNo) {
		// Shows the dialog by default and keeps the current listeners.
		pay(activity, chargeNo, true);
	}

	public void pay(Activity activity, String chargeNo, boolean useDialog) {
		pay(activity, chargeNo, useDialog, null);
	}

	/**
	 * Does not pay by itself: it only starts YlzpayActivity with the useDialog and chargeNo
	 * extras.
	 */
	public void pay(Activity activity, String chargeNo, boolean useDialog,
			PayResuleListener listener) {
		PayLogs.d("PayMan发起支付 chargeNo＝"+chargeNo);
		Intent mIntent = new Intent(activity, YlzpayActivity.class);
		mIntent.putExtra("useDialog", useDialog);
		mIntent.putExtra("chargeNo", chargeNo);
		if (listener != null) {
			mPayResuleListener2 = listener;
		}
		activity.startActivity(mIntent);
	}

	public void callPay(Activity activity, boolean useDialog) {
		callPay(activity, useDialog, null);
	}

	/**
	 * Cleared at the start of each callPay and set back to true by that call's timer 2000 ms
	 * later.
	 */
	private static boolean mCanPay = true;

	public void callPay(Activity activity, boolean useDialog,
			PayResuleListener listener) {
		PayLogs.d("PayMan callPay");
		if (listener != null) {
			mPayResuleListener2 = listener;
		}

		// initDialog makes the dialog non-cancelable. The timer thread makes it cancelable again
		// after 2000 ms and then cancels itself so its thread ends.
		mCanPay = false;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mCanPay = true;
				if (mDialog != null) {
					mDialog.setCancelable(true);
				}
				timer.cancel();
			}
		}, 2000);

		// With useDialog false, mDialog is nulled, so showDialog and dismissDialog do nothing for
		// this payment.
		if (useDialog) {
			initDialog(activity);
		} else {
			mDialog = null;
		}
		showDialog(activity, "正在跳转");

		

		// A null channel, or one not listed below, falls through to payUp.
		if (payBean.getChannel() != null) {
			// JKT_APP 健康通
			// ALI_APP 支付宝
			// WX_APP 微信
			switch (payBean.getChannel()) {
			// The dialog stays up here until mAliRespHandler handles the result.
			case "ALI_APP":
				payAli(activity);
				break;
			case "ALI_WAP":
				payDefault(activity);
				dismissDialog();
				break;
			case "WX_APP":
				// The dialog is not dismissed on this route; the user can only cancel it once the
				// 2000 ms timer has run.
				payWx(activity);
				break;
			case "WX_WAP":
				payDefault(activity);
				dismissDialog();
				break;
			case "JKT_APP":
				payJKT(activity);
				dismissDialog();
				break;
			case "UP_WAP":
				payUp(activity);
				dismissDialog();
				break;
			case "UP_APP":
				payUp(activity);
				dismissDialog();
				break;
			case "UP_WEB":
				payUp(activity);
				dismissDialog();
				break;
			default:
				payUp(activity);
				break;
			}
		} else {
			payUp(activity);
		}

	}

	/**
	 * HTML takes priority over a direct URL: with both set, only the form is opened. With neither
	 * set, both listeners get 6005 with an empty method, and the dialog is not dismissed here.
	 */
	public void payUp(Activity activity) {

		if (!TextUtils.isEmpty(payBean.getHtml())) {
			payBank(activity);
			dismissDialog();
		} else if (!TextUtils.isEmpty(payBean.getDirectUrl())) {
			payDefault(activity);
			dismissDialog();
		} else {
			if (mPayResuleListener1 != null) {
				RespBean respBean = getErrRespBean(6005, "参数不全", "");
				mPayResuleListener1.payResp(respBean);
			}

			if (mPayResuleListener2 != null) {
				RespBean respBean = getErrRespBean(6005, "参数不全", "");
				mPayResuleListener2.payResp(respBean);
			}
		}

	}

	/**
	 * Builds a fresh failed bean on each call, with sources null and openid "", so callers that
	 * call it once per listener give each listener its own instance.
	 */
	public static RespBean getErrRespBean(int errCode, String message,
			String method) {
		RespBean bean = new RespBean();
		bean.setErrCode(errCode);
		bean.setMessage(message);
		bean.setSources(null);
		bean.setOpenid("");
		bean.setSuccess(false);
		bean.setMethod(method);
		return bean;
	}

	/**
	 * 初始化加载提示
	 * */
	public void initDialog(Context context) {
		// Replaces any earlier dialog; it starts non-cancelable until the callPay timer runs.
		mDialog = new WaitDialog(context);
		mDialog.setCancelable(false);
	}

	/**
	 * 显示加载提示框
	 * 
	 * @param act
	 *            Activity对象
	 * @param msg
	 *            显示的内容，为空时显示默认提示
	 */
	public void showDialog(Activity act, String msg) {
		// Nothing is shown when mDialog is null (useDialog false), when it is already showing, or
		// when act is null; act is only checked, never used for display.
		if (mDialog != null && !mDialog.isShowing()) {
			if (act != null) {
				if (msg == null) {
					mDialog.showProgressDialog("请稍等");
				} else {
					mDialog.showProgressDialog(msg);
				}
			}
		}
	}

	/**
	 * 隐藏加载提示框
	 */
	public void dismissDialog() {
		// May be called when no dialog exists; both callPay and the Alipay handler call it,
		// sometimes for the same payment.
		if (mDialog != null) {
			mDialog.hideProgressDialog();
		}
	}

	/**
	 * Kept in a static field so that the static closeDesk can reach the panel; it stays referenced
	 * until it is replaced.
	 */
	public static void setYlzPayActivity(YlzpayActivity activity) {
		mYlzPayActivity = activity;
	}

	/**
	 * Does nothing when no panel has been registered.
	 */
	public static void closeDesk() {
		if (mYlzPayActivity != null) {
			mYlzPayActivity.closeDesk();
		}
	}

	public static GoFrontListener getGoFrontListener() {
		return mGoFrontListener;
	}

	public static void setGoFrontListener(GoFrontListener mGoFrontListener) {
		PayMan.mGoFrontListener = mGoFrontListener;
	}

	/**
	 * Writes the value into PayWomen's static field; PayMan does not keep a copy.
	 */
	public static void setPackageName(String packageName) {
		PayWomen.packageName = packageName;
	}

	/**
	 * Each mode has its own defaults, but the system properties "ylzpay.url" and "ylzpayment.url"
	 * override them in either mode. For example, with ylzpayment.url set to X, serverBase becomes
	 * X and serverRoot becomes X + "/publicRequest".
	 */
	public static void setDebugMode(boolean debug) {
		if (debug) {
			Url.BASE_URL = System.getProperty("ylzpay.url", "http://203.0.113.10:1301/onepay-web");
			GlobalNames.serverRoot = System.getProperty("ylzpayment.url", "http://203.0.113.10:1301/YiKaTongIF") + "/publicRequest";
			GlobalNames.serverBase = System.getProperty("ylzpayment.url", "http://203.0.113.10:1301/YiKaTongIF");
		} else {
			Url.BASE_URL = System.getProperty("ylzpay.url", "https://payment.example:10011");
			GlobalNames.serverRoot = System.getProperty("ylzpayment.url", "https://payment.example:10012") + "/publicRequest";
			GlobalNames.serverBase = System.getProperty("ylzpayment.url", "https://payment.example:10012");
		}
	}

}
