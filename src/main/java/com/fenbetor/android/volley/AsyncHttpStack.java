package com.fenbetor.android.volley;

import com.android.volley.toolbox.HurlStack;

/**
 * The stack of the queue for requests sent in the background (no loading view).
 */
public class AsyncHttpStack extends HurlStack {
}
