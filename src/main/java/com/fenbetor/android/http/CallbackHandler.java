/*
 * Turns the status codes that HttpTask posts as Message.what into ResponseCallback calls on the
 * handler's thread. The codes are 0 for connect, 1 for success with msg.obj as text, 2 for fail
 * and 3 for netError. Codes 1003 to 1006 and 1008 show a timeout toast and then call netTimeout,
 * and any other code does nothing.
 */
package com.fenbetor.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenbetor.android.R;
import com.fenbetor.android.utils.CommonUtil2;

public class CallbackHandler extends Handler{
	private ResponseCallback callback;
	private Context context;
	
	public CallbackHandler(Context context, ResponseCallback callback) {
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:			
			callback.connect();
			break;
		case 1:			
			callback.success(msg.obj + "");
			break;
		case 2:			
			callback.fail();
			break;
		case 3:			
			callback.netError();
			break;
		case 1003:
		case 1004:
		case 1005:
		case 1006:
		case 1008:
			CommonUtil2.showToastResId(context, R.string.requestTimeout);
			callback.netTimeout();
			break;
		default:
			break;
		}
	}
}
