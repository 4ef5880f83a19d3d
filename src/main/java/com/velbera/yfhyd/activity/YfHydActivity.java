/*
 * A web-view screen for the shop's offer, orders and other module pages. It is launched through
 * three static builders that put the target URL and any non-null title, parameters and cookies
 * into the Intent extras. On every resume it asks the loaded page to refresh itself, by running a
 * guarded JavaScript call through appView. This happens only when the current URL ends in "offer"
 * or "orders", ignoring case.
 */
package com.velbera.yfhyd.activity;

import android.content.Context;
import android.content.Intent;

import com.velbera.yfhyd.base.BaseWebViewActivity;
import com.velbera.yfhyd.base.ParcelMap;

public class YfHydActivity extends BaseWebViewActivity {
	/**
	 * Case-insensitive suffix match on the whole URL: ".../offer" and ".../OFFER" match, but
	 * ".../offer?id=1" does not because of the query.
	 */
	protected final boolean isOfferPage() {
		return getUrl().toUpperCase().endsWith("OFFER");
	}
	protected final boolean isOrdersPage() {
		return getUrl().toUpperCase().endsWith("ORDERS");
	}
	
	/**
	 * The script checks that window.Offer exists before calling refreshOffer, so a page without
	 * that object evaluates to false instead of failing.
	 */
	protected final void refreshOffer() {
		if(isOfferPage())
			appView.loadUrl("javascript:window&&window.Offer?window.Offer.refreshOffer():false");
	}
	protected final void refreshOrders() {
		if(isOrdersPage())
			appView.loadUrl("javascript:window&&window.Orders?window.Orders.refreshOrders():false");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Each refresh re-checks the URL, and no URL can end in both suffixes, so at most one of the
	 * two scripts is sent per resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshOffer(); //刷新Offer页面
		refreshOrders(); //刷新订单页面
	}
	
	/**
	 * 获取Offer页面Intent方法
	 * @param context   跳转入口Activity
	 * @param title     跳转页面标题
	 * @param params    跳转页面参数存储实体
	 * @param cookies   添加的cookie存储实体
	 * @return 跳转Intent
	 */
	public static Intent getOfferIntent(Context context, String title, ParcelMap params, ParcelMap cookies) {
		Intent intent=new Intent(context, YfHydActivity.class);
		// Fixed address made by joining the host string and the page name; absent title, params or
		// cookies simply leave those extras unset.
		intent.putExtra("act.data.URL", "https://go.webshop.example/" + "offer");
		if(title!=null)
			intent.putExtra("act.data.TITLE", title);
		if(params!=null)
			intent.putExtra("act.data.PARAMS", params);
		if(cookies!=null)
			intent.putExtra("act.data.COOKIES", cookies);
		return intent;
	}

	/**
	 * 获取查看订单Intent方法
	 * @param context   跳转入口Activity
	 * @param title     跳转页面标题
	 * @param params    跳转页面参数存储实体
	 * @param cookies   添加的cookie存储实体
	 * @return 跳转Intent
	 */
	public static Intent getOrdersIntent(Context context, String title, ParcelMap params, ParcelMap cookies) {
		Intent intent=new Intent(context, YfHydActivity.class);
		intent.putExtra("act.data.URL", "https://go.webshop.example/" + "orders");
		if(title!=null)
			intent.putExtra("act.data.TITLE", title);
		if(params!=null)
			intent.putExtra("act.data.PARAMS", params);
		if(cookies!=null)
			intent.putExtra("act.data.COOKIES", cookies);
		return intent;
	}

	/**
	 * 获取自定义页面Intent方法
	 * @param context       跳转入口Activity
	 * @param relativeUrl   相对跳转地址
	 * @param title         跳转页面标题
	 * @param params        跳转页面参数存储实体
	 * @param cookies       添加的cookie存储实体
	 * @return 跳转Intent
	 */
	public static Intent getModuleIntent(Context context, String relativeUrl, String title, ParcelMap params, ParcelMap cookies) {
		Intent intent=new Intent(context, YfHydActivity.class);
		// No slash is inserted, so relativeUrl should begin with "/". "/cart" gives the host
		// followed by "/cart", while "cart" would be glued onto the host name, and null would
		// append the text "null".
		intent.putExtra("act.data.URL", "https://go.webshop.example" + relativeUrl);
		if(title!=null)
			intent.putExtra("act.data.TITLE", title);
		if(params!=null)
			intent.putExtra("act.data.PARAMS", params);
		if(cookies!=null)
			intent.putExtra("act.data.COOKIES", cookies);
		return intent;
	}
}
