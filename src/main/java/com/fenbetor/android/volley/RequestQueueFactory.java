/*
 * Creates Volley request queues, either with Volley's default HTTP stack or with a given one.
 */
package com.fenbetor.android.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;

/**
 * Builds the application's request queues.
 */
public class RequestQueueFactory {

	public static RequestQueue newRequestQueue(Context context) {
		return Volley.newRequestQueue(context);
	}

	public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
		return Volley.newRequestQueue(context, stack);
	}

	public static RequestQueue newAsyncRequestQueue(Context context, AsyncHttpStack stack) {
		// Works the same as the HttpStack overload; the AsyncHttpStack parameter type only narrows
		// which stack callers can pass in.
		return Volley.newRequestQueue(context, stack);
	}
}
