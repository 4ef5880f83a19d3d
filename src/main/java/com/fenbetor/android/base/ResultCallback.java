/*
 * Callback that receives a single string result.
 */
package com.fenbetor.android.base;

public interface ResultCallback {

	void onResult(String result);
}
