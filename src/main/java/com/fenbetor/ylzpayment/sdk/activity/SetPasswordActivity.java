/*
 * Runs a code-built screen that collects a six-digit payment password twice and, when both entries
 * match, sets it on the server. Key presses go through onKeyClick, which tracks the current entry
 * in mPassword and the first complete entry in mFirstPwd. A match starts getPreposeTn, whose
 * background thread stores a token in mPwdTn; setPayPwd then uses that token to encrypt and post
 * the password. Background threads report only through sendMsg, and MyHandler applies each result
 * to the views. Closing or going back records a cancelled result with code 6001.
 */
package com.fenbetor.ylzpayment.sdk.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpayment.sdk.drawable.selector.NormalRectangleSelector;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpayment.sdk.res.drawable.CircleRed;
import com.fenbetor.ylzpayment.sdk.res.drawable.CircleTheme;
import com.fenbetor.ylzpayment.sdk.res.drawable.StrokenGrayRadius2;
import com.fenbetor.ylzpayment.sdk.res.drawable.StrokenRedRadius2;
import com.fenbetor.ylzpayment.sdk.res.drawable.StrokenThemeRadius2;
import com.fenbetor.ylzpayment.sdk.res.style.Styles;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.PasswordTool;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;
import com.fenbetor.ylzpayment.sdk.util.ToastUtils;
import com.fenbetor.ylzpayment.sdk.view.dialog.WaitDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

/**
 * 设置健康通支付密码
 * 两次输入一致后先调用getPreposeTn()获取凭证，获取到凭证后调用setPayPwd()方法
 */
public class SetPasswordActivity extends YlzActivity {

	/**
	 * Message codes that sendMsg and sendMsgDelay carry to MyHandler.handleMessage, which picks
	 * the UI reaction from them.
	 */
	private static final int HANDLER_GET_TN_SUCCESS = 201;
	private static final int HANDLER_GET_TN_FAILURE = 202;
	private static final int HANDLER_TOAST = 901;
	private static final int HANDLER_DEAL_ERROR_PWD = 101;
	private static final int HANDLER_SET_PWD_SUCCESS = 301;
	private static final int HANDLER_SET_PWD_FAILURE = 302;
	
	/**
	 * Both arrays are filled slot by slot, for indices 0 to 5, by getInputPwd during initLayout;
	 * onKeyClick and setErrorPwd index all six, so the layout must be built before any key is
	 * handled.
	 */
	View[] mPwds = new View[6];
	FrameLayout[] mPwdLayout = new FrameLayout[6];//输入框
	/**
	 * Built in a field initializer on the thread that creates the activity, so messages are
	 * handled on that thread's Looper; the handler holds the activity only weakly.
	 */
	MyHandler myHandler = new MyHandler(this);
	WaitDialog waitDialog ;
	StringBuilder mPassword ;//输入密码
	/**
	 * Stays null until a first six-digit entry is complete; while it holds six digits, every new
	 * full entry is treated as the confirmation.
	 */
	StringBuilder mFirstPwd ;//第一次输入
	/**
	 * Written by the getPreposeTn thread and read by setPayPwd after the success message arrives.
	 */
	String mPwdTn;

	private TextView inputAssis;

	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitDialog = new WaitDialog(this);
		initLayout();
		// Must exist before the first key press, because onKeyClick reads its length immediately.
		mPassword = new StringBuilder();
	}
	
	/**
	 * 获取设置密码所需的凭证
	 */
	public void getPreposeTn() {
		waitDialog.showProgressDialog("获取凭证");
		new Thread() {
			@Override
			public void run() {
				boolean gotTn = false;
				try {
					Map params = new TreeMap();
					params.put("service","payTnByOpenId");
					
						Map result = HttpUtil.sendHttpPost(params);
						// The constant is on the left of equals, so a missing errorcode takes the
						// failure branch instead of throwing.
						if (GlobalNames.successCode.equals(result.get("errorcode"))) {
							// If entity is absent, the get on mapRes throws a
							// NullPointerException; the generic catch turns it into the default
							// failure text.
							Map mapRes =  (Map)result.get("entity");
							mPwdTn  = (String)mapRes.get("tn");
							gotTn = true;
						} else{
							// A null or empty server message is replaced by the default text; a
							// non-String message fails the cast and also ends in the generic
							// catch.
							if(TextUtils.isEmpty((String)result.get("message"))){
								sendMsg(HANDLER_GET_TN_FAILURE,"获取凭证失败");
							}else{
								sendMsg(HANDLER_GET_TN_FAILURE, result.get("message"));
							}
						}
					

				} catch (YlzHttpException e) {
					e.printStackTrace();
					sendMsg(HANDLER_GET_TN_FAILURE,"获取凭证失败");
				}catch (Exception e) {
					e.printStackTrace();
					sendMsg(HANDLER_GET_TN_FAILURE,"获取凭证失败");
				}
				// This runs after a failure has been posted, including after exceptions, and before
				// success is posted.
				waitDialog.hideProgressDialog();
				if (gotTn) {
					sendMsg(HANDLER_GET_TN_SUCCESS,"");
				}
			}
		}.start();
	}
	
	private void setPayPwd(){
		// Without a token, the entry is cleared and mFirstPwd is kept, so the next six digits are
		// again checked as the confirmation.
		if(TextUtils.isEmpty(mPwdTn)){
			ToastUtils.showMessage(this, "设置失败，没有获取到凭证");
			onKeyClick(10);
		}else{
			waitDialog.showProgressDialog("正在设置密码");
			new Thread(){		
				@Override
				public void run() {
					//设置新密码
					try {
						Map params = new TreeMap();
						// The confirmed password is encrypted with the token before it is sent;
						// mFirstPwd is read here on the worker thread.
						params.put("nPwd",new PasswordTool().encryptPassword(mPwdTn, mFirstPwd.toString()));
						params.put("service", "upUcOrPd");
						Map result = HttpUtil.sendHttpPost(params);
						
						if (GlobalNames.successCode.equals(result.get("errorcode"))) {
							// The server message may be empty; the handler's toast then shows
							// nothing but still finishes the page.
							sendMsg(HANDLER_SET_PWD_SUCCESS,result.get("message"));
						} else{
							if(TextUtils.isEmpty((String)result.get("message"))){
								sendMsg(HANDLER_SET_PWD_FAILURE,"设置密码失败");
							}else{
								sendMsg(HANDLER_SET_PWD_FAILURE, result.get("message"));
							}
						}
					} catch (YlzHttpException e) {
						e.printStackTrace();
						sendMsg(HANDLER_SET_PWD_FAILURE,"设置密码失败");
					}catch (Exception e) {
						e.printStackTrace();
						sendMsg(HANDLER_SET_PWD_FAILURE,"设置密码失败");
					}				
					waitDialog.hideProgressDialog();
				}
			}.start();
		}
	}
	/**
	 * 数字按钮事件
	 * @param keyCode 点击的数字，-1为删除，10为清空
	 */
	public void onKeyClick(int  keyCode){
		
		//删除最后一位
		if (keyCode == -1) {
			// Deleting on an empty entry does nothing, so the length never goes negative.
			if (mPassword.length() > 0 ) {
				mPassword.deleteCharAt(mPassword.length()-1);
			}
		}else if(keyCode == 10){
			if (mPassword.length() > 0 ) {
				mPassword.delete(0, mPassword.length());
			}
		}else{
			// StringBuilder.append(int) writes the decimal digits; the keys 0 to 9 each add
			// exactly one character.
			mPassword.append(keyCode);
		}
		
		// Redraws the boxes from the entry length. For example, with length 3, boxes 0 to 2 show a
		// dot on a theme border and boxes 3 to 5 are empty and gray.
		for(int i=0;i<6;i++){
			if(i < mPassword.length()){
				mPwds[i].setVisibility(View.VISIBLE);
				mPwdLayout[i].setBackgroundDrawable(new StrokenThemeRadius2(this));
			}else{
				mPwds[i].setVisibility(View.INVISIBLE);
				mPwdLayout[i].setBackgroundDrawable(new StrokenGrayRadius2(this));
			}
		}
		
		// The length test is >= rather than ==. After a matching confirmation the entry is not
		// cleared, so a seventh digit makes "1234567" differ from "123456" and shows the mismatch
		// state.
		if(mPassword.length() >= 6){

			if( mFirstPwd != null && mFirstPwd.length() >= 6){
				//第二次输入密码
				if(mFirstPwd.toString().equals(mPassword.toString())){
					getPreposeTn();
				}else{
					//两次密码不一致
					setErrorPwd();
				}
			}else{
				//第一次完成输入
				mFirstPwd = mPassword;
				// mFirstPwd now owns the old builder object, so a fresh builder is needed to keep
				// later key presses from changing the stored first entry.
				mPassword = new StringBuilder();
				inputAssis.setText("请再次输入支付密码");
				titleText.setText("确认支付密码");
				//第一次设置成功，重新初始化
				onKeyClick(10);
			}
			
		}
	}

	/**
	 * 密码错误样式
	 */
	public void setErrorPwd(){
        // Every box turns red whatever the entry length; the dots stay red, even for digits typed
        // meanwhile, until the delayed message restores CircleTheme.
        for(int i=0;i<6;i++){
                mPwds[i].setVisibility(View.VISIBLE);
                mPwds[i].setBackgroundDrawable(new CircleRed(this));
                mPwdLayout[i].setBackgroundDrawable(new StrokenRedRadius2(this));
        }
 
        titleText.setText("两次密码不一致");
        inputAssis.setText("请输入一致的支付密码");

        //重设密码
        mFirstPwd = null;
        // With both entries cleared, the next six digits count as a new first entry, not as a
        // confirmation.
        mPassword = new StringBuilder();
       
        //两秒钟后初始化
        sendMsgDelay(HANDLER_DEAL_ERROR_PWD, null, 2000);
	}
	
	/**
	 * Builds the whole view tree: a half-transparent full-screen frame with a white panel at the
	 * bottom holding the title bar, the hint, six boxes and a four-row keypad. It also assigns
	 * titleText, inputAssis and both box arrays, which the other methods use.
	 */
	public void initLayout(){
		ResourceUtil resourceUtil = new ResourceUtil();
		FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);	
		FrameLayout frameFull = new FrameLayout(this);
		frameFull.setLayoutParams(fullParams);
			
		frameFull.setBackgroundColor(Colors.BACKGROUND_HALF_TRANSPARENT);
		
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setBackgroundColor(Colors.WHITE);
		
		
		FrameLayout frameTitle = new FrameLayout(this);
		LinearLayout.LayoutParams titleLayoutParams  = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				DensityUtil.dip2px(this, 47));
		frameTitle.setLayoutParams(titleLayoutParams);
		
		FrameLayout.LayoutParams closeLayoutParams  = new FrameLayout.LayoutParams(
				DensityUtil.dip2px(this, 26), DensityUtil.dip2px(this, 26));
		closeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		closeLayoutParams.leftMargin = DensityUtil.dip2px(this, 24);
		ImageView close = new ImageView(this);
		close.setLayoutParams(closeLayoutParams);
		close.setPadding(DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4));
		// The close icon is read as a stream from the package resource path and closed after
		// decoding, whether or not decoding produced a bitmap.
		InputStream closeIcon = resourceUtil.getResource(GlobalNames.packageURL+"/res/crop_ic_cancel.png");
		close.setImageBitmap(BitmapFactory.decodeStream(closeIcon)); 
		if (closeIcon != null) {
			try {
				closeIcon.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same cancellation record as onBackPressed: it flags PayActivity to close and
				// reports failure code 6001 before finishing.
				PayActivity.closePage = true;
				PayWomen.setPayResult(false, 6001 ,"用户取消");
				doFinish();
			}
		});
		
		titleText = new TextView(this);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER;
		titleText.setLayoutParams(titleLayoutParams);
		titleText.setTextColor(Colors.TEXT_COLOR_COMMON);
		titleText.setTextSize(18);
		titleText.setText("设置健康通支付密码");	
		// This replaces the params set a few lines above, so the title is centered in the 47dp
		// bar.
		titleText.setLayoutParams(titleParams);
		
		frameTitle.addView(close);
		frameTitle.addView(titleText);
		
		View horizontalLine = Styles.getHorizontalLine(this,3);
		
		//输入6位数密码
		inputAssis = new TextView(this);
		LinearLayout.LayoutParams inputAssiParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		inputAssiParams.weight = 17;
		inputAssiParams.topMargin = DensityUtil.dip2px(this, 22);
		inputAssis.setLayoutParams(inputAssiParams);
		inputAssis.setTextColor(Colors.TEXT_COLOR_USENESS);
		inputAssis.setTextSize(14);
		inputAssis.setText("设置6位数字密码");
		
		LinearLayout.LayoutParams allInputParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		allInputParams.topMargin = DensityUtil.dip2px(this, 22);
		allInputParams.bottomMargin = DensityUtil.dip2px(this, 25);
		LinearLayout allInputLayout = new LinearLayout(this);
		allInputLayout.setGravity(Gravity.CENTER);
		allInputLayout.setOrientation(LinearLayout.HORIZONTAL);
		allInputLayout.setLayoutParams(allInputParams);
		
		
		// Two equal-weight spacers of zero width share the leftover width, which centers the six
		// fixed 46dp boxes and their 5dp margins.
		LinearLayout.LayoutParams emptyLeftParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		emptyLeftParams.weight = 1;
		View  empty = new View(this);
		empty.setLayoutParams(emptyLeftParams);
		
		LinearLayout.LayoutParams emptyRightParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		emptyRightParams.weight = 1;
		View  emptyRight = new View(this);
		emptyRight.setLayoutParams(emptyRightParams);
		
		allInputLayout.addView(empty);
		
		//输入框
		for(int i=0;i<6;i++){
			getInputPwd(allInputLayout,i);
		}
		
		allInputLayout.addView(emptyRight);
		//按钮区域
		LinearLayout linearLayoutA = new LinearLayout(this);
		linearLayoutA.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutA.setBackgroundColor(Colors.WHITE);
		linearLayoutA.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayoutA.addView(getInputKey(1));
		linearLayoutA.addView(Styles.getVerticalLine(this));
		linearLayoutA.addView(getInputKey(2));
		linearLayoutA.addView(Styles.getVerticalLine(this));
		linearLayoutA.addView(getInputKey(3));
		
		LinearLayout linearLayoutB = new LinearLayout(this);
		linearLayoutB.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutB.setBackgroundColor(Colors.WHITE);
		linearLayoutB.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayoutB.addView(getInputKey(4));
		linearLayoutB.addView(Styles.getVerticalLine(this));
		linearLayoutB.addView(getInputKey(5));
		linearLayoutB.addView(Styles.getVerticalLine(this));
		linearLayoutB.addView(getInputKey(6));
		
		LinearLayout linearLayoutC = new LinearLayout(this);
		linearLayoutC.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutC.setBackgroundColor(Colors.WHITE);
		linearLayoutC.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayoutC.addView(getInputKey(7));
		linearLayoutC.addView(Styles.getVerticalLine(this));
		linearLayoutC.addView(getInputKey(8));
		linearLayoutC.addView(Styles.getVerticalLine(this));
		linearLayoutC.addView(getInputKey(9));
		
		LinearLayout linearLayoutD = new LinearLayout(this);
		linearLayoutD.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutD.setBackgroundColor(Colors.WHITE);
		linearLayoutD.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The bottom row sends 10 for clear and -1 for delete, the special codes that onKeyClick
		// handles.
		linearLayoutD.addView(getInputKey(10));
		linearLayoutD.addView(Styles.getVerticalLine(this));
		linearLayoutD.addView(getInputKey(0));
		linearLayoutD.addView(Styles.getVerticalLine(this));
		linearLayoutD.addView(getInputKey(-1));
		
		linearLayout.addView(frameTitle);
		linearLayout.addView(horizontalLine);
		linearLayout.addView(inputAssis);
		linearLayout.addView(allInputLayout);
		linearLayout.addView(Styles.getHorizontalLine(this));
		linearLayout.addView(linearLayoutA);
		linearLayout.addView(Styles.getHorizontalLine(this));
		linearLayout.addView(linearLayoutB);
		linearLayout.addView(Styles.getHorizontalLine(this));
		linearLayout.addView(linearLayoutC);
		linearLayout.addView(Styles.getHorizontalLine(this));
		linearLayout.addView(linearLayoutD);
				
		frameFull.addView(linearLayout);
		setContentView(frameFull);
		
	}
	
	/**
	 * Builds one equal-width keypad button whose click forwards its code to onKeyClick. Codes 0 to
	 * 9 get a digit label, -1 gets 删除 and 10 gets 清空; any other code gets no label but still sends
	 * its value.
	 */
	public View getInputKey(final int i){
		int height = DensityUtil.dip2px(this, 50);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0,height );
		linearLayoutParams.weight = 1;
		
		Button button = new Button(this);
		button.setTextColor(Colors.TEXT_COLOR_IMPORTANT_BEST);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundDrawable(new NormalRectangleSelector(this));
		if(i < 10 && i >= 0){
			button.setText( i + "");
			button.setTextSize(24);
		}else if(i == -1){
			button.setText("删除");
			button.setTextSize(18);
		}else if(i == 10){
			button.setText("清空");
			button.setTextSize(18);
		}
		button.setLayoutParams(linearLayoutParams);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onKeyClick(i);
			}
		});
		return button;
	}
	
	/**
	 * Creates the box at index, with a gray border, and its centered 12dp dot, hidden at first,
	 * and stores both in the arrays that onKeyClick redraws.
	 */
	public void getInputPwd(ViewGroup viewGroup,final int index){
		mPwdLayout[index] = new FrameLayout(this);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 46), DensityUtil.dip2px(this, 46));
		linearLayoutParams.setMargins(DensityUtil.dip2px(this, 5), 0, DensityUtil.dip2px(this, 5), 0);
		mPwdLayout[index].setBackgroundDrawable(new StrokenGrayRadius2(this));
		mPwdLayout[index].setLayoutParams(linearLayoutParams);
		
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 12));
		frameLayoutParams.gravity = Gravity.CENTER;

		mPwds[index] = new View(this);
		mPwds[index].setBackgroundDrawable(new CircleTheme(this));
		mPwds[index].setVisibility(View.INVISIBLE);
		mPwds[index].setLayoutParams(frameLayoutParams);
		mPwdLayout[index].addView(mPwds[index]);
		
		viewGroup.addView(mPwdLayout[index]);
	}

	/**
	 * Can be called from any thread; the message runs later in handleMessage on the handler's
	 * thread, in the order sent.
	 */
	public void sendMsg(int what,Object object){
		Message message = myHandler.obtainMessage();
		message.what = what;
		message.obj = object;
		myHandler.sendMessage(message);
	}
	
	/**
	 * Used by setErrorPwd to leave the red mismatch state on screen for the given delay before it
	 * is reset.
	 */
	public void sendMsgDelay(int what,Object object,long delayMillis){
		Message message = myHandler.obtainMessage();
		message.what = what;
		message.obj = object;
		myHandler.sendMessageDelayed(message, delayMillis);
	}
	
	@Override
	public void doFinish() {
		super.doFinish();
		finish();
	}
	@Override
	public void onBackPressed(){
		// The base class finishes the activity; the cancel result is recorded afterwards.
		super.onBackPressed();
		
		PayActivity.closePage = true;
		PayWomen.setPayResult(false, 6001 ,"用户取消");
	}

	
	static class MyHandler extends Handler {
		private final WeakReference<SetPasswordActivity> mActivity;
		
		@SuppressWarnings("unused")
		public MyHandler(SetPasswordActivity activity) {
			mActivity = new WeakReference<SetPasswordActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped without any
			// effect.
			SetPasswordActivity activity = mActivity.get();
			Object result = msg.obj;
			if (activity != null) {
				switch (msg.what) {
				case HANDLER_TOAST:
					toast((String)result);
					break;
				case HANDLER_GET_TN_SUCCESS:
					activity.setPayPwd();
					break;
				case HANDLER_GET_TN_FAILURE:
					// Clears the current entry and the token but keeps mFirstPwd, so the user
					// types the confirmation again.
					activity.onKeyClick(10);
					toast((String)result);
					activity.mPwdTn = null;
					break;
				case HANDLER_DEAL_ERROR_PWD:
					// Redraws from the current length, so digits typed during the two-second red
					// state stay shown, and resets every dot to the theme circle.
					for(int i=0;i<6;i++){
						boolean filled = i < activity.mPassword.length();
						activity.mPwds[i].setVisibility(filled ? View.VISIBLE : View.INVISIBLE);
						activity.mPwds[i].setBackgroundDrawable( new CircleTheme(activity));
						if (filled) {
							activity.mPwdLayout[i].setBackgroundDrawable(new StrokenThemeRadius2(activity));
						} else {
							activity.mPwdLayout[i].setBackgroundDrawable(new StrokenGrayRadius2(activity));
						}
					}
					activity.titleText.setText("设置健康通支付密码");	
					activity.inputAssis.setText("设置6位数字密码");
					break;
				case HANDLER_SET_PWD_SUCCESS:
					toast((String)result);
					// Tells PayActivity to send the order, then closes this page.
					PayActivity.sendOrder = true;
					activity.doFinish();
					break;
				case HANDLER_SET_PWD_FAILURE:
					toast((String)result);
					// Clears only the entry; a later matching confirmation calls getPreposeTn
					// again, which fetches a new token and overwrites mPwdTn.
					activity.onKeyClick(10);
					break;
				}
			}
		}
		
		private void toast(String text) {
			// Reads the weak reference again and skips null or empty text, so a blank server
			// message shows no toast.
			SetPasswordActivity activity = mActivity.get();
			if (activity !=null){
				if (!TextUtils.isEmpty(text)) {
					ToastUtils.showMessage(activity,text);
				}
			}
		}
		
	}
}
