/*
 * Activity that passes each intent it receives to a WxPayEntry helper and closes itself once that
 * helper reports a response through onResp.
 */
package com.fenbetor.ylzpay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenbetor.ylzpay.utils.WxPayEntry;

public class WXPayEntryActivity extends Activity{ 
	
	private WxPayEntry mWxPayEntry;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        mWxPayEntry = new WxPayEntry(this,new WxPayEntry.OnRespListener() {
			
			@Override
			public void onResp() {
				WXPayEntryActivity.this.finish();
			}
		});
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() would otherwise keep returning the intent that first launched the activity,
        // not the new one.
        setIntent(intent);
        mWxPayEntry.handlerIntent();
    }


	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	mWxPayEntry = null;
    }
}
