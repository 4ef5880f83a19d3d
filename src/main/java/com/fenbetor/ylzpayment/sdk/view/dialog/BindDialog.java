/*
 * Sends account-binding details to the server on a worker thread and uses the reply to open the
 * next step. A userState of "000" or "100" opens AccountOpenDialog, and any other three-character
 * state opens AccountVerifyDialog. Errors go to the ActivityCallBack as JSON. bindMsgMap is shared
 * throughout: it is the request payload, it is then filled with fields from the reply, and it is
 * finally handed to whichever dialog opens next. Results go through handler, with codes 1, 2 and
 * 99, so they are handled on the thread that constructed the dialog.
 */
package com.fenbetor.ylzpayment.sdk.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.activity.ActivityCallBack;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.util.CommonErrorCode;
import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.RSA;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.ylzpayment.sdk.util.aes.AES;

import java.util.HashMap;
import java.util.Map;

public class BindDialog extends BaseDialog implements Handler.Callback{

	private Map<String,String> bindMsgMap;
	private AccountVerifyDialog verifyDialog;
	private AccountOpenDialog openDialog;
	private Handler handler=new Handler(this);
	private Map bindMsgReturnMap;
	private ActivityCallBack activityCallBack;

	public BindDialog(Context context,ActivityCallBack activityCallBack) {
		super(context);
		this.activityCallBack=activityCallBack;
	}
	
	private void jumpAccountVerifyDialog(){
		verifyDialog=new AccountVerifyDialog(getContext(),activityCallBack);
		verifyDialog.setBindMsgMap(bindMsgMap);
		verifyDialog.showDialog();
	}

	private void jumpAccountOpenDialog(){
		openDialog=new AccountOpenDialog(getContext(),activityCallBack);
		openDialog.setBindMsgMap(bindMsgMap);
		openDialog.showDialog();
	}

	public void onDismiss(){
		if(verifyDialog!=null){
			verifyDialog.dismiss();
		}
		if(openDialog!=null){
			openDialog.dismiss();
		}
		if(waitDialog!=null){
			waitDialog.dismiss();
		}
	}

	public void setBindMsgMap(Map<String, String> bindMsgMap) {
		// The caller's map is modified in place, and it must not be null.
		bindMsgMap.put("ol", PayWomen.mOl);
		this.bindMsgMap = bindMsgMap;
	}
	
	public Map<String,String> getBindMsgMap(){
		return bindMsgMap;
	}
	
	/**
	 * 发送开户信息
	 */
	public void sendBindMsg(){
        waitDialog.showProgressDialog("请求数据中");
		new sendBindMsg().start();;
	}
	
	class sendBindMsg extends Thread{

		private sendBindMsg() {}

		@Override
		public void run() {
			Gson gson =new Gson();
			try {
				String str="";
				Map requestMap=new HashMap();
				String randomString=RandomStrUtil.getRandomString(20);
				// With encryption on, param is the AES-encrypted JSON of the map under a random
				// 20-character key, and that key is sent RSA-encrypted with the public key.
				// Otherwise the map is sent as plain JSON.
				if(GlobalNames.isEncrypt){
					requestMap.put("param", AES.encrypt(randomString, gson.toJson(getBindMsgMap())));
					requestMap.put("key", RSA.encrypt(randomString, GlobalNames.publicKey, "UTF-8"));
				}else{
					requestMap.put("param", getBindMsgMap());
				}
				str=gson.toJson(requestMap);
				//访问接口获取应答信息
				str=HttpUtil.sendHttpPost(str, GlobalNames.serverRoot,randomString);
				//解析接口信息，得到相应的结论，自动跳转到下一个界面
				Map map=gson.fromJson(str, Map.class);
				if(GlobalNames.successCode.equals(map.get("errorcode"))){
					bindMsgReturnMap=(Map)map.get("entity");
					getBindMsgMap().put("signTn", PayWomen.getSignTn);
					getBindMsgMap().put("mobilePhone", (String) bindMsgReturnMap.get("mobilePhone"));
					getBindMsgMap().put("userState", (String) bindMsgReturnMap.get("userState"));
					// The string concatenation turns any value into text. For example, a JSON
					// number 60 parsed by Gson into a Map arrives as a Double and becomes "60.0",
					// and a missing value becomes "null".
					getBindMsgMap().put("lockSecond", ""+bindMsgReturnMap.get("lockSecond"));
					String userState=(String)bindMsgReturnMap.get("userState");
					// Any userState that is not exactly three characters is reported as
					// payReturnDataError, and no next dialog opens.
					if(userState==null || userState.length()!=3){
						sendMsg(99,gson.toJson(CommonUtil.responMap(null,

								CommonErrorCode.payReturnDataError,CommonErrorCode.errorMsg.get(CommonErrorCode.payReturnDataError))));
				}else if("000".equals(userState)||"100".equals(userState)){
                        //跳转到开户界面
                        sendMsg(2,map.get("message"));
					}else{
                        //跳转到绑定界面
                        sendMsg(1,map.get("message"));
					}
				}else{
					// A non-success reply is passed to the callback as the raw response string.
					sendMsg(99,str);
				}
			} catch (YlzHttpException e1) {
				sendMsg(99, gson.toJson(CommonUtil.responMap(null,

								CommonErrorCode.netError, CommonErrorCode.errorMsg.get(CommonErrorCode.netError)+","+e1.getMessage())
				));
			} catch (Exception e) {
				sendMsg(99, gson.toJson(CommonUtil.responMap(null,

						CommonErrorCode.unknowError, CommonErrorCode.errorMsg.get(CommonErrorCode.unknowError))));
			}
			// Reached on every path because all exceptions are caught, so the progress dialog is
			// always hidden.
			waitDialog.hideProgressDialog();
		}
		
	}
	
	private void sendMsg(final int what,final Object obj){
		
		Message msg =new Message();
		msg.what=what;
		msg.obj=obj;
		handler.sendMessage(msg);
	}


	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Codes 1 and 2 first toast the server message and then open the matching dialog. Code 99
		// sends status "1" with the JSON error text to the activity callback.
		case 1:
			showToast((String)msg.obj);
			//跳转到绑定页面
			jumpAccountVerifyDialog();
			break;
		case 2:
			showToast((String)msg.obj);
			//跳转到开户页面
			jumpAccountOpenDialog();
			break;
		case 99:
			activityCallBack.onActivityCallBack(CommonUtil.callBackMap("1", (String)msg.obj));
			break;
		}
		return false;
	}

}
