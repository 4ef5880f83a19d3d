/*
 * Holds static payment state that PayMan writes and reads: merchant and user details, the last
 * signTn and openId, and the result Handler. setOpenId fetches an openId on a background thread
 * and stores it in mOpenid only when the server answers with the success code. Both setPayResult
 * methods wrap an outcome in a RespBean and post it to the handler, doing nothing when no handler
 * is set.
 */
package com.fenbetor.ylzpayment.sdk.pay;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.fenbetor.ylzpay.bean.RespBean;
import com.fenbetor.ylzpayment.sdk.bean.account.AccountEntity;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.Logs;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.ylzpayment.sdk.util.charparser.SignUtil;

import java.util.HashMap;
import java.util.Map;

public class PayWomen {

	public static boolean debug = true;

	public static Handler mPayResultHandler;

	public static AccountEntity accountEntity;

	public static String mid;
	public static String mOl;
	public static String mUsername;
	public static String mSbCard;
	public static String mIdNo;
	/**
	 * getSignTn holds the signTn from the last successful first reply in getPayCode; PayMan.pay
	 * resets it and mOpenid to empty.
	 */
	public static String getSignTn;
	public static String mOpenid;

	/**
	 * 向服务器请求用户openId
	 */
	public static void setOpenId(final String userId) {
		// Callers get no signal when this finishes, so mOpenid may still be empty or old when they
		// read it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Gson gs = new Gson();

				Logs.d("jktPay", "NotmalDialog sendOrder");
				try {
					String randomKey = RandomStrUtil.getRandomString(20);
					Map<String, String> map = new HashMap<String, String>();
					map.put("service", "userOpenId");
					map.put("channel", "android");
					map.put("userId", userId);

					String req = SignUtil.getRequest(map, randomKey);

					String res = HttpUtil.sendHttpPost(req,
							GlobalNames.serverRoot, randomKey);

					Map<String, Object> result = gs.fromJson(res, Map.class);
					// Any failure, a null reply or a missing entity included, is caught below and
					// leaves mOpenid as it was.
					if (GlobalNames.successCode.equals(result.get("errorcode"))) {
						mOpenid = ((Map<String, String>) result.get("entity")).get("openId");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 通知签名错误
	 */
	public static void setPayResult() {
		if (mPayResultHandler != null) {
			Logs.d("jktPay", "signError");

			RespBean resp = new RespBean();
			resp.setSuccess(false);
			// Same code and message as PayMan.setSignError; Message.what stays 0.
			resp.setErrCode(6005);
			resp.setMessage("签名错误");
			Message message = mPayResultHandler.obtainMessage();
			message.obj = resp;
			mPayResultHandler.sendMessage(message);
		}
	}

	/**
	 * 通知支付结果
	 */
	public static void setPayResult(boolean isSuccess, int errorCode,
			String message) {
		// Nothing is sent while no handler is registered.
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

}
