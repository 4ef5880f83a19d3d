/*
 * Shows a dialog pinned to the bottom of the screen where the user sets quantities for a shop's
 * offered drugs, sees a running total, and goes on to the order screen. onCreate builds the views,
 * binds the order button, then creates the adapter. Each count change in the adapter calls
 * updateTotalPrice, which writes the counts back into the shop offer's drug beans. The order
 * button checks the counts, then calls placeOrder, which opens OrderPlaceActivity with the items
 * whose quantity is positive, and finally dismisses the dialog.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.android.utils.BeanCopyUtil;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.widget.button.UIButton;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ConsultPrescriptionModel;
import com.fenbetor.egodrug.purchaser.model.ShopOfferBean;
import com.fenbetor.egodrug.purchaser.model.ShopOfferMedicineBean;
import com.fenbetor.egodrug.purchaser.module.consultation.adapter.ConsultDrugAdapter;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderPlaceActivity;
import com.fenbetor.ylzpay.utils.DensityUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 在线问诊--下订单弹出框
 */
public class ConsultOrderDialog extends Dialog{
	private ListView drugList;//药品列表
	private TextView totalPriceView;//商品总金额
	private UIButton orderButton;//下订单按钮
	
	private ConsultDrugAdapter adapter;//商品适配器
	private Context context;
	private ShopOfferBean shopOffer;//商家信息
	/**
	 * Passed to the adapter when it is built, and it decides whether the prescription extra is
	 * attached in placeOrder.
	 */
	private boolean hasPrescription;//是否有处方单
	private ConsultPrescriptionModel prescription;//电子处方单
	/**
	 * Total is printed with exactly two decimals, so 28 becomes "28.00" and 3.456 becomes "3.46".
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.00");//金额的格式
	/**
	 * Only stores its arguments; no view exists until onCreate runs.
	 */
	public ConsultOrderDialog(Context context,ShopOfferBean shopModel) {
		super(context,R.style.myDialogBottom);
		this.context=context;
		this.shopOffer = shopModel;
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pop_order);
		// initViews must run first because both the button binding and the adapter setup use the
		// views it finds.
		initViews();
		bindOrderButton();
		initAdapter();
		setCancelable(true);
	}
	/**
	 * 初始化子组件
	 */
	private void initViews(){
		drugList =(ListView) findViewById(R.id.lv_drug);
		totalPriceView = (TextView) findViewById(R.id.tv_total_price);
		orderButton = (UIButton) findViewById(R.id.btn_order);
		// Stretches the dialog window to the full display width and anchors it to the bottom edge.
		Window dialogWindow = this.getWindow(); 
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		lp.width= display.getWidth();
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM); 
	}
	/**
	 * 绑定下单按钮动作
	 */
	private void bindOrderButton(){
		orderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty or missing count list ends the click silently, without a toast.
				List<Integer> numList = adapter.getCounts();
				if(numList==null||numList.size()<=0)return;
				boolean haveDrug=false;
				for(Integer num:numList){
					if(num.intValue()>=1){
						haveDrug=true;
						break;
					}
				}
				// At least one row must have a count of 1 or more; when every count is 0, only a
				// toast is shown and the dialog stays open.
				if(haveDrug){
					placeOrder();
					dismiss();
				}else{
				  ToastUtil.showToastMessage("药品总数不能为0");	
				}
					
			}
		});
	}
	/**
	 * 初始化适配器
	 */
	private void initAdapter(){
		// The listener recomputes the total on every count change, and hasPrescription is read
		// once, at construction.
		adapter = new ConsultDrugAdapter(context, shopOffer.getShopOfferDetVOList(),
				new ConsultDrugAdapter.DrugCountChangeListener() {
					@Override
					public void onCountChanged() {
						updateTotalPrice();
					}
				},hasPrescription);
		drugList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Fills in the total right away, so the initial counts are shown before the user changes
		// anything.
		updateTotalPrice();

		ViewGroup.LayoutParams lp = drugList.getLayoutParams();
		// With 4 or more rows the list height is fixed at 160dp, so the list scrolls instead of
		// growing the dialog; fewer rows keep the layout's own height.
		if (adapter.getCount() >= 4) {
			lp.height = DensityUtil.dip2px(context, 160);
			drugList.setLayoutParams(lp);
		}
	}
		
	/**
	 * 
	 * 更新商品总数和价格
	 */
	private void updateTotalPrice() {
		List<Integer> numList = adapter.getCounts();
		// Skips the update when the adapter's counts do not line up one to one with the drug list,
		// because counts are matched to drugs by index.
		if (numList == null||numList.size()!=shopOffer.getShopOfferDetVOList().size())
			return;
		float totalPrice = 0f;
		for (int i = 0; i < shopOffer.getShopOfferDetVOList().size(); i++) {
			ShopOfferMedicineBean drug = shopOffer.getShopOfferDetVOList().get(i);
			float price = drug.getPrice();
			// For example, 2 units at 12.5 plus 1 unit at 3 give 28, shown as "28.00元".
			totalPrice += numList.get(i) * price;
			// Stores the chosen count on the shared drug bean, so the offer object carries the
			// user's selection.
			drug.setNumber(numList.get(i));
		}
		totalPriceView.setText(priceFormat.format(totalPrice) + "元");

	}
	 
	/**
	 * 下订单
	 */
	private void placeOrder() {
		// Passes shopOffer and a new bean to BeanCopyUtil, then replaces the new bean's detail
		// list, so the list sent on holds only the filtered items.
		ShopOfferBean shopNew=new ShopOfferBean();
		BeanCopyUtil.copyProperties(shopOffer, shopNew);
		List<ShopOfferMedicineBean> tempList = new ArrayList<ShopOfferMedicineBean>();
		List<ShopOfferMedicineBean> oldList = shopOffer.getShopOfferDetVOList();
		if(oldList!=null){
			for(ShopOfferMedicineBean oldMedicine:oldList){
				// Only items with a positive quantity are kept; if none pass, no activity is
				// started, yet the caller still dismisses the dialog.
				if(oldMedicine.getQuantity()>0){
					tempList.add(oldMedicine);
				}
			}
			if(tempList.size()>0){
				shopNew.setShopOfferDetVOList(tempList);
				Intent intent = new Intent(context,OrderPlaceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("key", shopNew);
				bundle.putBoolean("isConsult", true);
				// The prescription extra is added only when both the flag is set and a
				// prescription object exists; "key" and "isConsult" are always sent.
				if(hasPrescription&&prescription!=null){ 
					bundle.putSerializable("prescription", prescription);
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
			
		}
		
		
	}
}
