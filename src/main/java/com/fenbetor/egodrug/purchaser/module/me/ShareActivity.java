/*
 * Shows a screen with three share targets (WeChat chat, WeChat Moments and QQ) and sends a fixed
 * webpage share through ShareSDK when one is tapped. onCreate reads the ShareSDK app key from the
 * application's manifest meta-data and initializes the SDK, while initViews wires one click
 * listener per target. All three listeners share the shareInProgress flag. A tap is ignored while
 * the flag is set, and it is cleared by a platform callback, by the not-installed branch of the
 * WeChat targets, or by onResume.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.widget.scroll.ScrollViewDecorator;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import java.util.HashMap;
import java.util.List;

public class ShareActivity extends BaseActivity{
	private LinearLayout wechatLayout,friendsLayout,qqLayout;
	private ScrollView scrollView;
	/**
	 * Set by each accepted tap and read by all three listeners; every exit path of a share has to
	 * clear it, or later taps are ignored until onResume.
	 */
	private boolean shareInProgress;// 防止重复点击分享
	private final String shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.fenbetor.egodrug.purchaser";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		showModuleTitle("推荐给好友");
		initViews();
		String appkey = "";
	   	try {
	        // Reads SHARESDK_APPKEY from the manifest meta-data of this application's package. If
	        // the package lookup throws, appkey keeps its initial value and initSDK below still
	        // runs with it.
	        ApplicationInfo appInfo = EgoDrugApplication.getInstance().getPackageManager().getApplicationInfo(EgoDrugApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
	        appkey = appInfo.metaData.getString("SHARESDK_APPKEY");
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
		ShareSDK.initSDK(this, appkey);
	}
	private void initViews(){
		scrollView = findViewById(R.id.sclvi_to);
		ScrollViewDecorator.decorate(scrollView);
		wechatLayout = (LinearLayout)findViewById(R.id.layout_home_wechat);
		wechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard is claimed before the install check, so a second tap that arrives
				// while this one is running is dropped.
				if (!shareInProgress) {
					shareInProgress = true;
				// Either WeChat share is attempted only when the WeChat package is found;
				// otherwise a toast is shown and the guard is released at once.
				Boolean isAvilible = isWeixinAvilible(mContext);
				 if(isAvilible){ 
					Wechat.ShareParams sp = new Wechat.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setTitle("是时候给自己和家人备一个购药APP了！");
					// The logo is decoded from resources into a Bitmap on every tap and passed as
					// the image data of the webpage card.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo_wx);
					sp.setImageData(bitmap);
					sp.setText("查药品、找药店、询药比价、送药上门，购药快捷又优惠！好药店App，您身边的好药店！");
					sp.setUrl(shareUrl);
					Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
					// Each of the three outcomes shows its own toast and releases the guard; the
					// listener is attached before share(sp) is called.
					wechatPlatform.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int errorCode, Throwable throwable) {
							makeToast("分享失败");
							shareInProgress=false;
						}
						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
							makeToast("分享成功");
							shareInProgress=false;
						}
						@Override
						public void onCancel(Platform platform, int action) {
							makeToast("取消分享");
							shareInProgress=false;
						}
					});
					wechatPlatform.share(sp);
				}else{
					Toast.makeText(mContext, "未安装微信", Toast.LENGTH_LONG).show();
					shareInProgress=false;
				}}
			}
		});
		friendsLayout = (LinearLayout)findViewById(R.id.layout_home_friends);
		friendsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!shareInProgress) {
					shareInProgress = true;
					Boolean isAvilible = isWeixinAvilible(mContext);
					// Same flow as the chat listener, but with the long description as the title,
					// a title link added, and the WechatMoments platform as the target.
					if(isAvilible){ 
					Wechat.ShareParams sp = new Wechat.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo_wx);
					sp.setImageData(bitmap);
					sp.setTitle("查药品、找药店、询药比价、送药上门，购药快捷又优惠！好药店App，您身边的好药店！");
					sp.setTitleUrl(shareUrl); // 标题的超链接
					sp.setText("查药品、找药店、询药比价、送药上门，购药快捷又优惠！好药店App，您身边的好药店！");
					sp.setUrl(shareUrl);
					Platform momentsPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
					momentsPlatform.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int errorCode, Throwable throwable) {
							makeToast("分享失败");
							shareInProgress=false;
						}
						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
							makeToast("分享成功");
							shareInProgress=false;
						}
						@Override
						public void onCancel(Platform platform, int action) {
							makeToast("取消分享");
							shareInProgress=false;
						}
					});
					momentsPlatform.share(sp);
				}else{
					Toast.makeText(mContext, "未安装微信", Toast.LENGTH_LONG).show();
					shareInProgress=false;
				}}
			}
		});
		qqLayout = (LinearLayout)findViewById(R.id.layout_home_qq);
		qqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!shareInProgress) {
					shareInProgress = true;
					// QQ shares skip the install check and use a remote image URL instead of a
					// bitmap. The guard is released only by the listener below or by onResume.
					Wechat.ShareParams qqParams = new Wechat.ShareParams();
					qqParams.setImageUrl("http://shp.qpic.cn/ma_icon/0/icon_52397355_1482139424/96");
					qqParams.setTitle("是时候给自己和家人备一个购药APP了！");
					qqParams.setTitleUrl(shareUrl);
					qqParams.setText("查药品、找药店、询药比价、送药上门，购药快捷又优惠！好药店App，您身边的好药店！");
					qqParams.setUrl(shareUrl);
					Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
					qqPlatform.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int errorCode, Throwable throwable) {
							makeToast("分享失败");
							shareInProgress=false;
						}
						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
							makeToast("分享成功");
							shareInProgress=false;
						}
						@Override
						public void onCancel(Platform platform, int action) {
							makeToast("取消分享");
							shareInProgress=false;
						}
					});
					qqPlatform.share(qqParams);
				}
			}
		});
	}
	/**
	 * Scans the installed packages and returns true on the first one whose name equals the fixed
	 * WeChat package name. A null list or no match gives false. The method is static, so any
	 * Context can be passed.
	 */
	public static boolean isWeixinAvilible(Context context) {
       final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
       List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
       if(pinfo != null){
           for(int i = 0; i < pinfo.size(); i++){
               String pn = pinfo.get(i).packageName;
               if(pn.equals("com.tencent.mm")){
                   return true;
               }
           }
       }
       return false;
   }
	@Override
	public void onResume() {
		super.onResume();
		// Clears the guard whenever the activity returns to the foreground, so a share whose
		// callback never arrives cannot keep all three buttons locked.
		if (shareInProgress) {
			shareInProgress = false;
		}
	}
}
