/*
 * Base dialog for the SDK: both constructors create a WaitDialog and an ImageLoad for the given
 * context, and showToast displays a long toast through ToastUtils.
 */
package com.fenbetor.ylzpayment.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.fenbetor.ylzpayment.sdk.util.ImageLoad;
import com.fenbetor.ylzpayment.sdk.util.ToastUtils;

public class BaseDialog extends Dialog{
	
	protected WaitDialog  waitDialog;
	ImageLoad imageLoad;

	public BaseDialog(Context context) {
		super(context);
		waitDialog=new WaitDialog(context);
		imageLoad=new ImageLoad(context);
	}
	
	public BaseDialog(Context context,int theme) {
		super(context,theme);
		waitDialog=new WaitDialog(context);
		imageLoad=new ImageLoad(context);
	}
	
	public void showToast(String msg){
		ToastUtils.showMessageLong(getContext(), msg);
	}
	
	public void enterFunction(){
		
	}

}
