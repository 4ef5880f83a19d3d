/*
 * Drives payment requests from a host app. pay stores the caller's JSON order and user details in
 * static fields, some of them on PayWomen. It then uses getSign to turn the JSON into a sorted
 * JSON string and hands it to YLZPayAssistEx to open PayActivity, or reports a sign error through
 * the registered result Handler. getPayCode and queryUserOrder each run on a new thread, post to
 * the server root and report to a Handler the caller supplies, using the QR_CODE_* codes as
 * Message.what. setPayResultHandler must be called before pay for failures to be reported, and pay
 * must run before loginSuccessAndPay.
 */
package com.fenbetor.ylzpayment.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.YLZPayAssistEx;
import com.fenbetor.ylzpayment.sdk.activity.PayActivity;
import com.fenbetor.ylzpay.bean.RespBean;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.pay.bean.OrderBillPro;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.Logs;
import com.fenbetor.ylzpayment.sdk.util.RSA;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.ylzpayment.sdk.util.SPHelper;
import com.fenbetor.ylzpayment.sdk.util.aes.AES;
import com.fenbetor.ylzpayment.sdk.util.charparser.SignUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMan {
	/**
	 * Values placed in Message.what by sendMsg: the payment-code request uses 0 and 1, and the
	 * order query uses 2 and 3.
	 */
	public static final int QR_CODE_GET_CODE_SUCCESS = 0;
	public static final int QR_CODE_GET_CODE_FAILURE = 1;
	public static final int QR_CODE_CHECK_ORDER_FAILURE = 2;
	public static final int QR_CODE_CHECK_ORDER_SUCCESS = 3;

	/**
	 * Also copied into PayWomen by setPayResultHandler; while it is null, every sign-error report
	 * here is dropped.
	 */
	private static Handler mPayResultHandler;
	/**
	 * Set by pay and read later by getSign and loginSuccessAndPay, so neither may run before pay
	 * has stored them.
	 */
	private static Activity mActivity;
	private static JSONObject mJson;

	private PayMan() {
		
	}

	/**
	 * 从业务系统直接过来支付，签名失败时结果使用handler通知回去
	 */
	public static void pay(Activity activity, JSONObject json,
			String mSbCard, String mUsername, String mIdNo) {
		// Caller identity goes into PayWomen's static fields, and the signTn and openId from
		// earlier runs are cleared so getSign cannot pick up an old openId.
		PayWomen.mIdNo = mIdNo;
		PayWomen.mSbCard = mSbCard;
		PayWomen.mUsername = mUsername;
		PayWomen.getSignTn = "";
		PayWomen.mOpenid = "";
		
		SPHelper.init(activity);
		PayMan.mActivity = activity;
		PayMan.mJson = json;
		Logs.d("jktPay", "pay()");
		try {
			// Each key is copied only when non-empty, so an absent mId or ol keeps whatever value
			// a previous call left behind.
			if(!TextUtils.isEmpty(mJson.optString("mId"))){
				PayWomen.mid = mJson.optString("mId");
			}
			if(!TextUtils.isEmpty(mJson.optString("ol"))){
				PayWomen.mOl = mJson.optString("ol");
			}
			if(!TextUtils.isEmpty(mJson.optString("userId"))){
				// setOpenId fetches the openId on a background thread and returns at once, so
				// getSign below includes it only if that request has already finished.
				PayWomen.setOpenId(mJson.getString("userId"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			Logs.d("jktPay",e1.getMessage());
			// A JSON read failure is reported as a sign error, and the payment screen is not
			// opened.
			setSignError();
			return; 
		}
		
		String sign = getSign();
		if (TextUtils.isEmpty(sign)) {
			Logs.d("jktPay", "sign null");
			// With no result handler registered, an empty sign ends the call with no report at
			// all.
			if (mPayResultHandler != null) {
				setSignError();
			}
		} else {
			Logs.d("jktPay", "go PayActivity");
			// The sorted JSON string from getSign is the payload passed to PayActivity; the two
			// trailing arguments are null.
			YLZPayAssistEx.startPayByJAR(activity, PayActivity.class, sign,
					null, null);
		}
	}

	/**
	 * 从登陆页面过来，登陆成功，然后继续支付
	 */
	public static void loginSuccessAndPay() {
		// Runs on the UI thread of the Activity saved by pay, so callers on any thread can resume
		// the payment; mActivity is null unless pay ran first.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Rebuilt here rather than reused, so an openId obtained during login is now
				// included and the sign entry is dropped.
				String sign = getSign();
				if (TextUtils.isEmpty(sign)) {
					if (mPayResultHandler != null) {
						setSignError();
					}
				} else {
					YLZPayAssistEx.startPayByJAR(mActivity, PayActivity.class,
							sign, null, null);
				}
			}
		});
	}

	/**
	 * Posts a failed RespBean with code 6005; Message.what keeps its default, unlike messages sent
	 * through sendMsg.
	 */
	public static void setSignError() {
		if (mPayResultHandler != null) {
			Logs.d("jktPay", "signError");
			RespBean resp = new RespBean();
			resp.setSuccess(false);
			resp.setErrCode(6005);
			resp.setMessage("签名错误");
			Message message = mPayResultHandler.obtainMessage();
			message.obj = resp;
			mPayResultHandler.sendMessage(message);
		}
	}

	/**
	 * Reports whatever outcome the caller passes, success included, in the same RespBean form as
	 * the no-argument version.
	 */
	public static void setSignError(boolean isSuccess, int errorCode,
			String message) {
		if (mPayResultHandler != null) {
			RespBean resp = new RespBean();
			resp.setSuccess(isSuccess);
			resp.setErrCode(errorCode);
			resp.setMessage(message);
			Message mes = mPayResultHandler.obtainMessage();
			mes.obj = resp;
			mPayResultHandler.sendMessage(mes);
		}
	}

	public static Handler getPayResultHandler() {
		return mPayResultHandler;
	}

	/**
	 * Both classes keep their own reference, so this setter is what keeps the two in step.
	 */
	public static void setPayResultHandler(Handler payResultHandler) {
		PayMan.mPayResultHandler = payResultHandler;
		PayWomen.mPayResultHandler = payResultHandler;
	}

	/**
	 * 将支付参数转为JSON字符串,已获取openId时加入openId并去掉sign
	 */
	public static String getSign() {
		// TreeMap sorts keys, so Gson writes fields in key order, e.g. {"ol":..,"mId":..} comes
		// out as {"mId":..,"ol":..}.
		TreeMap<String, String> params = new TreeMap<String, String>();
		Gson gson = new Gson();
		try {
			// Gson reads JSON numbers into a raw Map as Double, so a numeric field 5 is written
			// back as 5.0; any failure, such as a null mJson, returns an empty string, which
			// callers treat as a sign error.
			params.putAll(gson.fromJson(mJson.toString(), Map.class));
			if (!TextUtils.isEmpty(PayWomen.mOpenid)) {
				params.put("openId", PayWomen.mOpenid);
				// Without an openId the input passes through unchanged apart from key order.
				params.remove("sign");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return new Gson().toJson(params);
	}

	/**
	 * 获取请求接口根地址
	 */
	public static String getUrl() {
		return GlobalNames.serverRoot;
	}

	/**
	 * 设置请求根地址
	 */
	public static void setUrl(String newUrl) {
		GlobalNames.serverBase = newUrl;
		// serverRoot is rebuilt from the new base, e.g. a base of X gives X/publicRequest, which
		// getPayCode and queryUserOrder then post to.
		GlobalNames.serverRoot = GlobalNames.serverBase + "/publicRequest";
	}

	/**
	 * 获取付款码,通过Handler异步返回
	 */
	public static void getPayCode(final Context context,
			final JSONObject jsonObject, final Handler handler) {
		// Set on the caller's thread before the worker starts; unlike pay, an absent key stores an
		// empty string here, since optString returns "" for a missing key.
		PayWomen.mid = jsonObject.optString("mId");
		PayWomen.mOl = jsonObject.optString("ol");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Gson gs = new Gson();
					// One 20-character random key serves both requests and is passed to both the
					// request builder and sendHttpPost.
					String randomKey = RandomStrUtil.getRandomString(20);
					Map<String, String> map = gs.fromJson(jsonObject.toString(),
							Map.class);
					TreeMap<String, String> sortedParams = new TreeMap<String, String>();
					sortedParams.putAll(map);
					// First request: the caller's JSON wrapped by getRequestMap; its reply must
					// carry the success code and an entity with signTn and openId.
					String requestJson = gs.toJson(getRequestMap(sortedParams, randomKey));
					String response = HttpUtil.sendHttpPost(requestJson,
							GlobalNames.serverRoot, randomKey);
					final Map<String, Object> sendResultMap = gs.fromJson(response,
							Map.class);
					if (GlobalNames.successCode.equals(sendResultMap
							.get("errorcode"))) {

						Map<String, String> mapEntity = (Map<String, String>) sendResultMap
								.get("entity");
						if (mapEntity != null) {
							// Kept on PayWomen so later getSign calls include this openId.
							PayWomen.getSignTn = mapEntity.get("signTn");
							PayWomen.mOpenid = mapEntity.get("openId");
						} else {
							sendMsg(handler, QR_CODE_GET_CODE_FAILURE,
									sendResultMap.get("message"));
							return;
						}
						// Second request asks for the payment code; userId, ol and mId come from
						// the caller's JSON, and signTn and openId come from the first reply.
						TreeMap<String, String> payCodeParams = new TreeMap<String, String>();
						payCodeParams.put("userId", map.get("userId"));
						payCodeParams.put("openId", mapEntity.get("openId"));
						payCodeParams.put("signType", "RSA");
						payCodeParams.put("signTn", mapEntity.get("signTn"));
						payCodeParams.put("service", "userPayCode");
						payCodeParams.put("ol", map.get("ol"));
						payCodeParams.put("mId", map.get("mId"));

						String req = SignUtil.getRequest(payCodeParams, randomKey);
						String sendResult = HttpUtil.sendHttpPost(req,
								GlobalNames.serverRoot, randomKey);
						Map<String, Object> mapResult = gs.fromJson(sendResult,
								Map.class);
						if (mapResult != null
								&& GlobalNames.successCode.equals(mapResult
										.get("errorcode"))) {
							Map<String, Object> mapResultEntity = (Map<String, Object>) mapResult
									.get("entity");
							if (mapResultEntity != null) {
								String payCode = (String) mapResultEntity
										.get("payCode");
								if (payCode != null) {
									// On success obj is the payCode string; on each failure path
									// it is the server message or null.
									sendMsg(handler, QR_CODE_GET_CODE_SUCCESS,
											payCode);
								} else {
									sendMsg(handler, QR_CODE_GET_CODE_FAILURE,
											mapResultEntity.get("message"));
								}
							} else {
								sendMsg(handler, QR_CODE_GET_CODE_FAILURE,
										mapResult.get("message"));
							}
						} else {
							sendMsg(handler, QR_CODE_GET_CODE_FAILURE, null);
						}
					} else {
						sendMsg(handler, QR_CODE_GET_CODE_FAILURE, null);
					}
				} catch (YlzHttpException e) {
					e.printStackTrace();
					sendMsg(handler, QR_CODE_GET_CODE_FAILURE, null);
				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(handler, QR_CODE_GET_CODE_FAILURE, null);
				}
			}
		}).start();
	}

	/**
	 * 获取订单查询状态后返回给调用方
	 */
	public static void queryUserOrder(final Context context, final Map<String, String> map, final Handler handler) {
		// Each call starts its own thread with a fresh random key; the handler gets
		// QR_CODE_CHECK_ORDER_SUCCESS with the TradeBill, or the failure code with the server
		// message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Gson gs = new Gson();
					String randomKey = RandomStrUtil.getRandomString(20);
					String req = SignUtil.getRequest(map, randomKey);
					String sendResult = HttpUtil.sendHttpPost(req, GlobalNames.serverRoot, randomKey);
					OrderBillPro orderBill = gs.fromJson(sendResult, OrderBillPro.class);
					if (GlobalNames.successCode.equals(orderBill.getErrorcode())) {
						OrderBillPro.Entity entity = orderBill.getEntity();
						if (entity!= null) {
							OrderBillPro.TradeBill tradeBill = entity.getTradeBill();
							if (tradeBill != null) {
								sendMsg(handler, QR_CODE_CHECK_ORDER_SUCCESS, tradeBill);
							} else {
								sendMsg(handler, QR_CODE_CHECK_ORDER_FAILURE, orderBill.getMessage());
							}
						}else {
							sendMsg(handler, QR_CODE_CHECK_ORDER_FAILURE, orderBill.getMessage());
						}
					} else {
						sendMsg(handler, QR_CODE_CHECK_ORDER_FAILURE, orderBill.getMessage());
					}
				} catch (YlzHttpException e) {
					// Network and parse failures both give a null obj.
					sendMsg(handler, QR_CODE_CHECK_ORDER_FAILURE, null);
				} catch (Exception e) {
					sendMsg(handler, QR_CODE_CHECK_ORDER_FAILURE, null);
				}
				
			}
		}).start();
	}

	/**
	 * param holds the sorted params, AES-encrypted with key when GlobalNames.isEncrypt is set. key
	 * holds the random key RSA-encrypted with the public key. Each param is also copied to the top
	 * level, and because putAll runs last, an input entry named param or key replaces that field.
	 */
	public static Map<String, Object> getRequestMap(TreeMap<String, String> map,
			String key) {
	 
	  Map<String, Object> jsonRequest = new HashMap<String, Object>();
	  if (GlobalNames.isEncrypt) {
	  Gson gs = new Gson();
	  jsonRequest.put("param", AES.encrypt(key, gs.toJson(map)));
	  } else {
	  jsonRequest.put("param", map);
	  }
	  jsonRequest.put("key", RSA.encrypt(key, GlobalNames.publicKey, "UTF-8"));
	  jsonRequest.putAll(map);
	  return jsonRequest;
	 
	}

	/**
	 * handler must be non-null; the message runs on the handler's own Looper thread, not on the
	 * worker thread that sends it.
	 */
	public static void sendMsg(Handler handler, int what, Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
