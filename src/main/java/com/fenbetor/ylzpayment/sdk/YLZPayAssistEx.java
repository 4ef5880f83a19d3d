/*
 * Static helpers for callers of the payment library. startPayByJAR packs the pay data, signing key
 * and platform name into a Bundle and starts the given activity for a result. The caller receives
 * that result in onActivityResult under request code 10. The other two methods return fixed
 * version strings.
 */
package com.fenbetor.ylzpayment.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenbetor.ylzpayment.sdk.util.GlobalNames;

public class YLZPayAssistEx {

	/**
	 * This is the request code the caller's onActivityResult sees for every launch made by
	 * startPayByJAR.
	 */
	private static int requestCode = 10;

	/**
	 * 使用支付的jar包进行支付时用，启动支付界面并等待结果
	 * 
	 * activity发起支付的activity,
	 * targetClass要启动的支付界面,
	 * payData支付数据,
	 * Skey签名用的key,
	 * sysProvide平台名称
	 */
	@SuppressWarnings("rawtypes")
	public static void startPayByJAR(Activity activity, Class targetClass,
			String payData, String Skey, String sysProvide) {

		Bundle sendData = new Bundle();
		sendData.putString(GlobalNames.payDataKey, payData);
		sendData.putString(GlobalNames.sKey, Skey);
		sendData.putString(GlobalNames.sysProvide, sysProvide);
		// The mode value is fixed at 2 on every launch, and callers have no parameter to change
		// it.
		sendData.putInt(GlobalNames.useTestMode, 2);

		Intent sendIntent = new Intent();
		sendIntent.putExtras(sendData);
		sendIntent.setClass(activity, targetClass);
		activity.startActivityForResult(sendIntent, requestCode);
	}

	/**
	 * 用于返回版本号
	 * 
	 * @return 返回版本号
	 */
	public static String getVersion() {
		return "1.2";
	}

	/**
	 * 用于返回版本代码
	 * 
	 * @return 返回版本代码
	 */
	public static String getVersonCode() {
		return "3";
	}
}
