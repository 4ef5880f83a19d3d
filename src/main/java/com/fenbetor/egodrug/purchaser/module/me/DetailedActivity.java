/*
 * Fetches the outpatient charge details for the regCode passed in the "username2" extra and shows
 * each one as an expandable row in a PopupListView. loadDetails sends the request through
 * requestData. On a JSON reply with return code 1, it builds one PopupItem per detail. Each item's
 * title shows the name and fee, and its expanded view lists the other fields. Back closes an open
 * popup before leaving the screen. Only the success callback does any work; the connect, timeout,
 * fail and network-error callbacks are empty.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.http.ResponseCallback;
import com.fenbetor.android.utils.LoadingDialog;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.OutpatientDetail;
import com.fenbetor.egodrug.purchaser.model.OutpatientDetailInfo;
import com.fenbetor.egodrug.purchaser.widget.popup.PopupListView;
import com.fenbetor.egodrug.purchaser.widget.popup.PopupItem;

import java.util.ArrayList;
import java.util.List;

public class DetailedActivity extends BaseActivity {
	
	PopupListView popupListView;
	ArrayList<PopupItem> popupViews;
	private List<OutpatientDetail> details;
	int currentIndex=0;
	private String regCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_detailed);
		Intent it=this.getIntent();
		regCode = it.getStringExtra("username2");
		this.loadDetails();
	}
	
	private void loadDetails(){
		ResponseCallback callback=new ResponseCallback(){
			@Override
			public void success(String data) {
				// Dismissed first, so the loading dialog closes even when the reply is null or
				// carries another return code.
				LoadingDialog.dismiss();
				Gson gson = new Gson();
				OutpatientDetailInfo detailInfo=gson.fromJson(data, OutpatientDetailInfo.class);
				// A null parse result is only logged with the raw JSON; any return code other than
				// 1 is ignored without a message.
				if (detailInfo==null) Log.e("编辑店铺信息异常：", "JSON:"+data);
				else if (detailInfo.getReturnCode()==1) {//返回码为1，表示请求成功
					details =detailInfo.getData();
					 //在POPUP里装载list里的每一个Item的View
					popupViews = new ArrayList<PopupItem>();
					// Looked up only after a successful reply, so popupListView stays null until
					// then, which onBackPressed checks.
					popupListView=(PopupListView) findViewById(R.id.popupListView);
					for (int i = 0; i < details.size(); i++) {
						// Each item keeps its own row index.
						final int currentIndex=i;
					     PopupItem popupView = new PopupItem(mContext,R.layout.popup_view_item) {
							@Override
							public View createExtendView(View v) {
								View convertView = v;
					        	// Fields are filled only when a fresh view is inflated; a view
					        	// passed in is returned unchanged.
					        	if (v==null){
					        		LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
					        		convertView = layoutInflater.inflate(R.layout.extend_view, null);
					
					        		TextView itemNameText = (TextView) convertView.findViewById(R.id.text_xiangm_name);
					        		itemNameText.setText(details.get(currentIndex).getItemName());
					        		TextView invoiceItemText = (TextView) convertView.findViewById(R.id.text_fapiao);
					        		invoiceItemText.setText(details.get(currentIndex).getInvoiceItemName());
					        		TextView specText = (TextView) convertView.findViewById(R.id.text_guig);
					        		specText.setText(details.get(currentIndex).getSpecification());
					        		TextView priceText = (TextView) convertView.findViewById(R.id.text_danjia);
					        		priceText.setText(details.get(currentIndex).getPrice());
					        		TextView itemNumText = (TextView) convertView.findViewById(R.id.text_shuoliang);
					        		itemNumText.setText(details.get(currentIndex).getItemNum());
					        		TextView itemFeeText = (TextView) convertView.findViewById(R.id.text_jine);
					        		itemFeeText.setText(details.get(currentIndex).getItemFee());
					        		TextView medicareText = (TextView) convertView.findViewById(R.id.text_shifou);
					        		medicareText.setText(details.get(currentIndex).getIsMedicareName());
					        		TextView medicineTypeText = (TextView) convertView.findViewById(R.id.text_leibie);
					        		medicineTypeText.setText(details.get(currentIndex).getMedicineTypeName());
					        		TextView otcText = (TextView) convertView.findViewById(R.id.text_cfang);
					        		otcText.setText(details.get(currentIndex).getIsOtcName());
					        	}
					            return convertView;
							}
					
							@Override
							public void bindTitle(View v) {
								TextView titleText = (TextView) v.findViewById(R.id.title);
					            // Title reads as the item name followed by its fee in 【】 brackets,
					            // taken from the same detail as the expanded view.
					            titleText.setText(details.get(currentIndex).getItemName()+"【"+details.get(currentIndex).getItemFee()+"】");
							}
					     };
					     // 将PopupItem保存在ArrayList中.
					     popupViews.add(popupView);
					}
					
					 popupListView.clear(null);
				     // Each detail gets exactly one item in list order, so row i shows
				     // details.get(i).
				     popupListView.setItemViews(popupViews);
				}
			} 
			@Override
			public void connect() {
			}
			@Override
			public void netTimeout() {
			}
			@Override
			public void fail() {
			}
			@Override
			public void netError() {
			}			
		};
		// regCode goes as a single key=value string; a missing extra is concatenated as the text
		// "null".
		requestData("user/auth/ybcqjk/findmedicine",2,callback,new String[]{"regCode="+regCode});
	}
	
	@SuppressLint({ "NewApi", "NewApi" })
	@Override
    public void onBackPressed() {
        // The null check covers a back press before any successful reply has built the list.
        if (popupListView != null && popupListView.isShowing()) {
        	popupListView.dismiss();
        } else {
            super.onBackPressed();
        }
    }
	
}
