/*
 * Maps a Volley failure to a fixed user-facing message by checking its class in order: timeout, no
 * connection or network failure, auth failure, server error, parse error.
 */
package com.fenbetor.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * The text shown to the user for a failed request.
 */
public class VolleyErrorHelper {

	/**
	 * The first matching instanceof wins, and NoConnectionError and NetworkError share one text.
	 * Any other error, including null, falls through to the generic message at the end.
	 */
	public static String getMessage(VolleyError error) {
		if (error instanceof TimeoutError) {
			return "网络请求超时,请稍后再试";
		} else if (error instanceof NoConnectionError || error instanceof NetworkError) {
			return "网络连接失败,请检查网络";
		} else if (error instanceof AuthFailureError) {
			return "登录状态失效,请重新登录";
		} else if (error instanceof ServerError) {
			return "服务器异常,请稍后再试";
		} else if (error instanceof ParseError) {
			return "数据解析错误";
		}
		return "网络请求异常,请稍后再试!";
	}
}
