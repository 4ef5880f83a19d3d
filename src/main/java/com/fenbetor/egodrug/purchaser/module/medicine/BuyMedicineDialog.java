/*
 * Shows a full-width dialog pinned to the bottom of the screen where the user picks how many units
 * of one medicine to buy from one shop, then opens the order screen. onCreate binds the views,
 * sizes the window, attaches a single shared click listener and fills in the image, price and
 * stock. The quantity field is the state those pieces share. The minus and plus buttons move it,
 * resetQuantity sets it back to 1, and confirmOrder writes it onto the medicine before packing
 * shop and medicine into the Intent.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class BuyMedicineDialog extends Dialog{
	private ImageView medicineImage,closeButton;
	private TextView priceView,stockView,confirmButton;
	private RoundTextView minusButton,quantityView,addButton;
	private MedicineInfoBean medicine;
	private ShopInfoBean shop;
	/**
	 * Starts at 1. The minus branch never takes it below 1, and the plus branch never takes it
	 * past the medicine's stock when a medicine is set.
	 */
	private int quantity=1;
	private Context context;
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_buy_close:
				dismiss();
				break;
			case R.id.tv_buy_confirm:
				confirmOrder();
				break;
			case R.id.tv_minus:
				// Minus stops at 1. The text is rewritten even when the value did not change.
				if(quantity>1){
					quantity--;
				}
				quantityView.setText(quantity+"");
				break;
			case R.id.tv_add:
				// Plus is allowed only while below stock: with stock 3, a quantity of 2 becomes 3
				// and then stays at 3. With a null medicine there is no upper limit.
				if(medicine==null||quantity<medicine.getStockNum()){
					quantity++;
					quantityView.setText(quantity+"");
				}	
				break;

			default:
				break;
			}
		}
	}; 
	public BuyMedicineDialog(Context context,ShopInfoBean shop,MedicineInfoBean medicine) {
		// The dialog is styled by R.style.myDialogBottom.
		super(context, R.style.myDialogBottom);
		this.context= context;
		this.medicine = medicine;
		this.shop=shop;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_buy_medicine);
		bindViews();
		setListeners();
		fillData();
		setCancelable(true);		
	}

	private void bindViews() {
		// Runs after setContentView in onCreate, so findViewById can resolve these ids from
		// dialog_buy_medicine.
		medicineImage =(ImageView)findViewById(R.id.iv_buy_medicine);
		priceView =(TextView)findViewById(R.id.tv_buy_price);
		stockView =(TextView)findViewById(R.id.tv_buy_stock);
		closeButton =(ImageView)findViewById(R.id.iv_buy_close);		
		minusButton =(RoundTextView)findViewById(R.id.tv_minus);
		quantityView =(RoundTextView)findViewById(R.id.tv_medicine_num);
		addButton =(RoundTextView)findViewById(R.id.tv_add);
		confirmButton =(TextView)findViewById(R.id.tv_buy_confirm);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager  manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display d = manager.getDefaultDisplay(); 
        //获取屏幕解析度
        lp.width = d.getWidth(); //宽度为屏幕宽度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
	}

	private void setListeners() {
		closeButton.setOnClickListener(clickListener);
		minusButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}

	private void fillData() {
		// With a null medicine the views keep their layout defaults.
		if(medicine!=null){
			CachedImageLoader.getInstance().displayImage(medicine.getImgUrl(),medicineImage,ImageOptions.loadingOptions());
			StringUtil2.setPriceText(priceView,medicine.getPrice());			
			stockView.setText("库存"+medicine.getStockNum()+"件");
			quantityView.setText("1");
		}
	}
	/** 初始化数量 */
	public void resetQuantity(){
		quantity=1;
		quantityView.setText("1");
	}
	/** 确认下单 */
	private void confirmOrder() {
		// Without both a shop and a medicine, confirming does nothing and the dialog stays open.
		if(shop==null||medicine==null){
			return;
		}
		if(quantity<=0){
			ToastUtil.showToastMessage("请先选择数量");
		}else{
		Intent intent=new Intent(context,OrderPlaceActivity.class);
		Bundle bundle=new Bundle();
		List<MedicineInfoBean> medicineList =new ArrayList<MedicineInfoBean>();
		// Mutates the objects passed to the constructor: the medicine gets the chosen number, and
		// the shop's medicine list is replaced by a one-item list.
		medicine.setNumber(quantity);
		medicineList.add(medicine);
		shop.setMedicines(medicineList);
		bundle.putSerializable("key", shop);
		// The "prescription" extra is added only when the attribute code is 1; otherwise it is
		// absent.
		if(medicine.getMedicineAttributesCode()==1){
			bundle.putSerializable("prescription", true);
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
		// The dialog closes only after the order screen has been started.
		dismiss();
		}
	}
}
