/*
 * Builds the orders intent with YfHydActivity.getOrdersIntent, starts the screen through resume
 * and checks the WebView's URL and the refresh script it last evaluated.
 */
package com.velbera.yfhyd.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velbera.yfhyd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The orders page, opened through its factory, has its list refreshed each time it comes back. */
@RunWith(RobolectricTestRunner.class)
public class YfHydActivityTest {

    @Test
    public void ordersPageRefreshesItsOrdersOnResume() {
        Intent intent = YfHydActivity.getOrdersIntent(RuntimeEnvironment.getApplication(), "我的订单", null, null);
        assertEquals(YfHydActivity.class.getName(), intent.getComponent().getClassName());
        YfHydActivity activity = Robolectric.buildActivity(YfHydActivity.class, intent).setup().get();

        // The WebView is added as the first child of the wv_x5 container.
        WebView webView = (WebView) ((FrameLayout) activity.findViewById(R.id.wv_x5)).getChildAt(0);
        assertEquals("https://go.webshop.example/orders", webView.getUrl());
        // setup() runs create, start and resume, so this script comes from the resume step.
        assertEquals("window&&window.Orders?window.Orders.refreshOrders():false", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
