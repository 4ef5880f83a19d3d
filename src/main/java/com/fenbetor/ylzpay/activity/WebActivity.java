/*
 * Hosts one full-screen WebView that loads a URL or an HTML fragment from the launching Intent,
 * and turns page navigation into payment results. setCommonWebView installs a client that first
 * offers each navigated URL to the Alipay SDK interceptor. Intercepted pages report back through
 * dealAliPay, which maps result codes onto success or failure. Those two build a RespBean, hand it
 * to whichever of PayMan's two result listeners are set, and close the activity. URLs containing
 * "frontCall" are reported as a success, non-http schemes are launched as intents by handleAliPay,
 * and the rest load in the same view.
 */
package com.fenbetor.ylzpay.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ZoomButtonsController;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.fenbetor.ylzpay.bean.RespBean;
import com.fenbetor.ylzpay.utils.ActivityManager;
import com.fenbetor.ylzpay.utils.Log;
import com.fenbetor.ylzpay.utils.PayMan;

import java.lang.reflect.Field;

public class WebActivity extends Activity {
	/**
	 * Created only in getLayout, so it stays null until setContentView(getLayout()) has run.
	 */
	WebView mWebview;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		ActivityManager.addActivity("WebActivity",this);
		// Must follow setContentView(getLayout()), because getLayout assigns mWebview; called
		// earlier, this would receive null and return without installing the client or settings.
		setCommonWebView(mWebview);
		String url=getIntent().getStringExtra("url");
		if(!TextUtils.isEmpty(url)){
			mWebview.loadUrl(url);
		}
		String data=getIntent().getStringExtra("data");
		String htmlCodeUTF8 = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">"+
				"<html><body>"+data+"</body></html>";
		// The empty check tests the raw extra, not the wrapped page; a null data still yields a
		// non-empty wrapper string, so this check is what skips it. When both "url" and "data" are
		// present, this load runs after loadUrl and replaces that page.
		if(!TextUtils.isEmpty(data)){
			mWebview.loadDataWithBaseURL(null, htmlCodeUTF8, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Reports code 9000 with success true, the same code dealAliPay receives for a completed
	 * Alipay payment, then closes the activity.
	 */
	public void success(String from){//成功
		PayMan payMan=PayMan.getInstance();
		RespBean resp=new RespBean();
		resp.setMethod(from);
		resp.setErrCode(9000);
		resp.setMessage("支付成功！");
		resp.setSuccess(true);
		// The two listeners are checked separately, so both receive the same RespBean instance
		// when both are set.
		if(payMan.getPayResuleListener1()!=null){
			payMan.getPayResuleListener1().payResp(resp);
		}
		if(payMan.getPayResuleListener2()!=null){
			payMan.getPayResuleListener2().payResp(resp);
		}
		this.finish();

	}
	
	/**
	 * Same flow as success, but the caller's code and message are passed through and success is
	 * false.
	 */
	public void failure(String from,int errCode,String errmsg){//失败
		PayMan payMan=PayMan.getInstance();
		RespBean resp=new RespBean();
		resp.setMethod(from);
		resp.setErrCode(errCode);
		resp.setMessage(errmsg);
		resp.setSuccess(false);
		if(payMan.getPayResuleListener1()!=null){
			payMan.getPayResuleListener1().payResp(resp);
		}
		if(payMan.getPayResuleListener2()!=null){
			payMan.getPayResuleListener2().payResp(resp);
		}
		this.finish();
	}
	
	public void setCommonWebView(final WebView webView) {
		if (webView == null) {
			return;
		}
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error aborts the load; no payment result is reported, so the
				// activity stays open on a blank page.
				handler.cancel();// 证书校验失败时中止加载
			}
			
			// 在本WebView中打开链接，并优先交给支付宝SDK拦截
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				Log.d("webview load url:"+url);
				// A new PayTask is built for every navigation, bound to this activity.
				PayTask aliPayTask = new PayTask(WebActivity.this);
				boolean isIntercepted = false;
				// payInterceptorWithUrl returns whether the SDK takes over this URL; its result
				// callback is posted to the UI thread before dealAliPay runs, because dealAliPay
				// ends by finishing the activity.
				isIntercepted = aliPayTask.payInterceptorWithUrl(url, true, new H5PayCallback() { //是否有拦截
					@Override
					public void onPayResult(final H5PayResultModel h5PayResultModel) {
						// Results whose return URL is empty are dropped, so listeners never hear
						// about them.
						if (!TextUtils.isEmpty(h5PayResultModel.getReturnUrl())) {
							WebActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.d("ali wap deal result:"+h5PayResultModel.toString());
									dealAliPay(h5PayResultModel);
								}
							});
						}
						
					}
				});
				
				if (isIntercepted) {
					return true; //已由支付宝SDK拦截处理
				} else {
					if ((null != url && url.contains("frontCall"))) {
						PayMan payMan=PayMan.getInstance();
						RespBean resp=new RespBean();
						resp.setMethod("银联支付");
						resp.setErrCode(9999);
						resp.setMessage("支付成功！");
						resp.setSuccess(true);
						if(payMan.getPayResuleListener1()!=null){
							payMan.getPayResuleListener1().payResp(resp);
						}
						if(payMan.getPayResuleListener2()!=null){
							payMan.getPayResuleListener2().payResp(resp);
						}
						if(PayMan.getGoFrontListener()!=null){
							PayMan.getGoFrontListener().goFront(true);
						}
						WebActivity.this.finish();
						
					} else if (null != url && !url.startsWith("http://") && !url.startsWith("https://")) {
						handleAliPay(url);
					} else {
						view.loadUrl(url);
					}
					// Every non-intercepted branch returns true, so the WebView never navigates on
					// its own; http and https pages load only through the explicit loadUrl above.
					return true;
				}
				
			}
		});
		
		WebSettings settings = webView.getSettings();
		
		// From Honeycomb the zoom buttons are hidden by a setting; older releases fall back to the
		// reflection in setZoomControlGone.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		} else {
			setZoomControlGone(webView);
		}
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			settings.setAllowContentAccess(true);
		}
		
		settings.setAppCacheEnabled(true);
		webView.setVerticalScrollBarEnabled(false);// 是否显示滚动条
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);// 设置支持javascript脚本
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);// 设置图片的缩放比例
		settings.setLoadWithOverviewMode(true);// 设置是否自适应屏幕，如果设置为false,使用的是wide viewport
		settings.setUseWideViewPort(true);// 设置加载进来的页面自适应手机屏幕
		// Built-in controls are off while setSupportZoom stays true.
		settings.setBuiltInZoomControls(false);// 设置是否支持多点触控缩放
		settings.setSupportZoom(true);
		settings.setPluginState(WebSettings.PluginState.ON);// 启用插件
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultFontSize(16);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 允许使用JS弹出页面
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 自动加载图片
		settings.setLoadsImagesAutomatically(true);

		// 设置音视频播放不需要用户手势触发
		if (android.os.Build.VERSION.SDK_INT > 16) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}

		// 以兼容模式加载混合内容
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
	}
	/**
	 * 隐藏webview的放大与缩小按钮
	 * 
	 * @param mWebView
	 */
	private static void setZoomControlGone(View mWebView) {
		Class classType;
		Field field;
		try {
			classType = WebView.class;
			// Replaces WebView's private mZoomButtonsController with one whose controls are GONE.
			// Any reflection failure is printed and ignored, which leaves the default controls in
			// place.
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					mWebView);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(mWebView, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 返回按钮
	 * @param v
	 */
	public void goBack(View v) {
		finish();
	}

	/**
	 * 处理H5跳支付宝支付
	 */
	public void dealAliPay(H5PayResultModel h5PayResultModel){
		
		// A null model or a null code reports 6004 with its own message. For example, "6001"
		// reaches failure("支付宝支付", 6001, "取消支付"), so listeners get success false.
		if(h5PayResultModel!=null && h5PayResultModel.getResultCode()!=null){
			
			switch(h5PayResultModel.getResultCode()){
			case "9000":
				success("支付宝支付");
				break;
			case "8000":
				failure("支付宝支付",8000,"支付正在处理中");
				break;
			case "4000":
				failure("支付宝支付",4000,"支付失败");
				break;
			case "6001":
				failure("支付宝支付",6001,"取消支付");
				break;
			case "6002":
				failure("支付宝支付",6002,"链接出错");
				break;
			case "6004":
				failure("支付宝支付",6004,"支付结果未知");
				break;
			default:
				// Any code not listed above is reported as 6006.
				failure("支付宝支付",6006,"支付错误");
				break;
			}
		}else{
			failure("支付宝支付",6004,"没有获取到返回结果");
		}
	}
	
	/**
	 * 检查支付宝是否已安装
	 * 
	 * @return true 已安装，false 未安装
	 */
	public boolean checkAliPayInstalled() {
		// Returns true when some installed activity accepts an ACTION_VIEW intent for this alipays
		// URI.
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(getPackageManager());
		return componentName != null;
	}
	
	public View getLayout(){
		LinearLayout linearLayout=new LinearLayout(this);
		// The size starts at 0 by 0 and is overwritten just below with MATCH_PARENT in both
		// directions.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		linearLayout.setLayoutParams(layoutParams);
		// A fully transparent background, so only the WebView's content shows.
		linearLayout.setBackgroundColor(Color.parseColor("#00000000"));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		mWebview=new WebView(this);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, 0);
		layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams1.height = LinearLayout.LayoutParams.MATCH_PARENT;
		mWebview.setLayoutParams(layoutParams1);
		linearLayout.addView(mWebview);
		return linearLayout;
	}
	
	private void handleAliPay(String url) {
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

			// With the component cleared, the intent resolves only by action, data and category,
			// and BROWSABLE limits matches to activities that declare that category.
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setComponent(null);
			startActivity(intent);
			// The activity closes right after the launch, and no result is reported on this path.
			finish();
		} catch (Exception e) {
			// Any exception, whether a parse error or no activity to handle the intent, is
			// reported as code 4000.
			failure("支付宝支付",4000,"未检测到支付宝客户端，请安装后重试");
		}
	}
	
}
