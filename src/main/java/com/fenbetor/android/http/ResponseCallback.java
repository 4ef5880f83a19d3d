/*
 * Outcome callbacks that CallbackHandler invokes, one per reported request result.
 */
package com.fenbetor.android.http;

public interface ResponseCallback {
	void connect();	
	void success(String msg);	
	void fail();	
	void netError();
	void netTimeout();
}
