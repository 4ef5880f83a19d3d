package com.fenbetor.android.volley.ssl;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;

import javax.net.ssl.HttpsURLConnection;

/**
 * The stack of the SSL queue: HTTPS through the platform's trusted certificates.
 */
public class SslHttpStack extends HurlStack {

	public SslHttpStack(boolean unused, Context context) {
		super(null, HttpsURLConnection.getDefaultSSLSocketFactory());
	}
}
