/*
 * Renders custom chat messages whose integer attribute egMessageType selects a card: 1 a medicine,
 * 2 an order, 3 a prescription offer, and any other value the plain text bubble. Each render first
 * shows only the text area, then the chosen show method parses the egData JSON attribute with Gson
 * into a bean, fills the card and keeps the bean in a field. onBubbleClick reads the same type and
 * opens a detail screen from that stored bean, so until a parse succeeds a click does nothing.
 * normalizeFlag rewrites flag fields to 0 or 1 before the medicine parse.
 */
package com.fenbetor.egodrug.purchaser.ease.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.exceptions.HyphenateException;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.model.ShopOfferBean;
import com.fenbetor.egodrug.purchaser.model.ShopOfferMedicineBean;
import com.fenbetor.egodrug.purchaser.module.consultation.prescription.SingledetailsAcivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderDetailActivity;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

/**
 * 自定义聊天行
 */
public class CustomChatRow extends EaseChatRowText {
	/**
	 * Construction context, used to start the detail activities from onBubbleClick.
	 */
	private Context appContext;
	/**
	 * Set by the show methods only when a parse succeeds and never cleared here; onBubbleClick
	 * skips its action while the matching one is null.
	 */
	private ShopOfferBean shopOffer;
	private MedicineInfoBean medicine;
	private OrderInfoBean order;
	
	/**
	 * Text area and the three card containers, bound in onFindViewById; each render leaves just
	 * one of them visible.
	 */
	private View layContent;
	private View layMedicine;
	private View layOffer;
	private View layOrder;
	
	
	
    public CustomChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
		
		appContext = context;
	}

	@Override
    protected void setUpBaseView() {
		super.setUpBaseView();
		
		//自定义头像
		if (message.direct() == EMMessage.Direct.SEND) {
			ChatImageLoader.getInstance().setUserAvatar(context, userAvatarView, true);
		}else{
			ChatImageLoader.getInstance().setUserAvatar(context, userAvatarView, false);
		}
		
		//自定义已读
		if(ackedView != null){
			ackedView.setVisibility(View.GONE);
		}
    }
    
    @Override
	protected void onInflatView() {
    	// Sent and received messages inflate different layouts; both must hold lay_content, the
    	// three card containers and the card child ids, or the lookups return null.
    	inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? 
    			R.layout.view_ease_row_custom_received : R.layout.view_ease_row_cuctom_sent, this);
	}
    
    @Override
	protected void onFindViewById() {
		super.onFindViewById();
		
		layContent = findViewById(R.id.lay_content);
		
		layMedicine = findViewById(R.id.lay_medicine);
		layOffer = findViewById(R.id.lay_offer);
		layOrder = findViewById(R.id.lay_order);
	}
    
    @Override
    public void onSetUpView() {
    	// The reset runs on every render so a card from an earlier setup does not stay visible;
    	// the show methods then hide the text area again.
    	super.onSetUpView();
    	
    	layContent.setVisibility(View.VISIBLE);
    	
    	layMedicine.setVisibility(View.GONE);
		layOffer.setVisibility(View.GONE);
		layOrder.setVisibility(View.GONE);
    	
    	// A missing attribute yields 0 and falls to default, leaving the text bubble; e.g. value 2
    	// runs showOrder.
    	int type = message.getIntAttribute("egMessageType", 0);
    	switch(type)
		{
		case 1:showMedicine();break;
		case 2:showOrder();break;
		case 3:showOffer();break;
		default:break;
		}
    }
    
	/**
	 * 显示商品信息
	 */
	private void showMedicine()
	{
		layContent.setVisibility(View.GONE);
		
		layMedicine.setVisibility(View.VISIBLE);
		layOffer.setVisibility(View.GONE);
		layOrder.setVisibility(View.GONE);
		
		ImageView ivMedicine = (ImageView)findViewById(R.id.iv_medicine);
		TextView tvMedicineName = (TextView)findViewById(R.id.tv_medicine_name);
		TextView tvMedicineSpec = (TextView)findViewById(R.id.tv_medicine_specification);
		TextView tvMedicineManufacturer = (TextView)findViewById(R.id.tv_medicine_manufacture);
		
		// Stays empty when reading the attribute throws, and then the card keeps whatever its
		// views already held.
		String strMedicine = "";
		
		try {
			strMedicine = message.getJSONObjectAttribute("egData").toString();
        	
        	// Each present, non-null flag becomes 1 when its text is true or 1 and 0 otherwise, so
        	// "isTcm":false turns into "isTcm":0 before Gson maps the string onto
        	// MedicineInfoBean.
        	strMedicine = normalizeFlag(strMedicine, "isAdded");
        	strMedicine = normalizeFlag(strMedicine, "isDelete");
        	strMedicine = normalizeFlag(strMedicine, "isNarcosis");
        	strMedicine = normalizeFlag(strMedicine, "isPrescription");
        	strMedicine = normalizeFlag(strMedicine, "isTcm");
        	strMedicine = normalizeFlag(strMedicine, "isRecommend");
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		
		if(!StringUtil2.isEmpty(strMedicine))
		{
			MedicineInfoBean medicine = new Gson().fromJson(strMedicine, MedicineInfoBean.class);
			if(medicine != null)
			{
				// Kept only after a successful parse; a click on this row takes the detail
				// screen's ids from it.
				this.medicine = medicine;
				
				CachedImageLoader.getInstance().displayImage(this.medicine.getImgUrl(), ivMedicine, ImageOptions.loadingOptions());
				
				tvMedicineName.setText(this.medicine.getMedicineName());
				tvMedicineSpec.setText(this.medicine.getSpecification());
				tvMedicineManufacturer.setText(this.medicine.getManufacturer());
			}
		}
	}
	
	/**
	 * 显示处方报价信息
	 */
	private void showOffer()
	{
		layContent.setVisibility(View.GONE);
		
		layMedicine.setVisibility(View.GONE);
		layOffer.setVisibility(View.VISIBLE);
		layOrder.setVisibility(View.GONE);
		
		TextView tvOfferNum = (TextView)findViewById(R.id.tv_offer_num);
		LinearLayout layContainer = (LinearLayout)findViewById(R.id.lay_offer_medicines);
		
		String strOffer = "";
		
		try {
			strOffer = message.getJSONObjectAttribute("egData").toString();
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		
		if(!StringUtil2.isEmpty(strOffer))
		{
			ShopOfferBean shopOffer = new Gson().fromJson(strOffer, ShopOfferBean.class);
			if(shopOffer != null)
			{
				this.shopOffer = shopOffer;
				
				// Only the first offer line is previewed and the count shows the list size, e.g.
				// three lines give one item view and "3"; a null or empty list leaves container
				// and count untouched.
				if(this.shopOffer.getShopOfferDetVOList() != null && this.shopOffer.getShopOfferDetVOList().size() > 0)
				{
					// Clears a preview from an earlier render so the container holds at most one
					// item.
					layContainer.removeAllViews();
					
					ShopOfferMedicineBean medicine = this.shopOffer.getShopOfferDetVOList().get(0);
					
					View view = inflater.inflate(R.layout.item_ease_row_offer, null, false);
					
					ImageView ivMedicine = (ImageView)view.findViewById(R.id.iv_medicine);
					TextView tvMedicineName = (TextView)view.findViewById(R.id.tv_medicine_name);
					TextView tvMedicineSpec = (TextView)view.findViewById(R.id.tv_medicine_specification);
					TextView tvMedicineManufacturer = (TextView)view.findViewById(R.id.tv_medicine_manufacture);
					
					CachedImageLoader.getInstance().displayImage(medicine.getImgUrl(), ivMedicine, ImageOptions.loadingOptions());
					
					tvMedicineName.setText(medicine.getMedicineName());
					tvMedicineSpec.setText(medicine.getSpecification());
					tvMedicineManufacturer.setText(medicine.getManufacturer());
					
					layContainer.addView(view);
					
					tvOfferNum.setText("" + this.shopOffer.getShopOfferDetVOList().size());
				}
			}
		}
	}
	
	private void showOrder()
	{
		layContent.setVisibility(View.GONE);
		
		layMedicine.setVisibility(View.GONE);
		layOffer.setVisibility(View.GONE);
		layOrder.setVisibility(View.VISIBLE);
		
		ImageView ivOrder = (ImageView)layOrder.findViewById(R.id.iv_order);
		TextView tvOrderNo = (TextView)layOrder.findViewById(R.id.tv_order_no_value);
		TextView tvOrderPrice = (TextView)layOrder.findViewById(R.id.tv_order_price_value);
		TextView tvOrderTime = (TextView)layOrder.findViewById(R.id.tv_order_time_value);
		TextView tvOrderNum = (TextView)layOrder.findViewById(R.id.tv_order_num);
		
		String strOrder = "";
		
		try {
			strOrder = message.getJSONObjectAttribute("egData").toString();
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		
		if(!StringUtil2.isEmpty(strOrder))
		{
			OrderInfoBean order = new Gson().fromJson(strOrder, OrderInfoBean.class);
			if(order != null)
			{
				this.order = order;
				
				// The first medicine's image stands for the order; with no medicines an empty URL
				// goes to the loader.
				String imgUrl = "";
				if(this.order.getMedicines() != null && this.order.getMedicines().size() > 0)
					imgUrl = this.order.getMedicines().get(0).getImgUrl();
				
				CachedImageLoader.getInstance().displayImage(imgUrl, ivOrder, ImageOptions.loadingOptions());
				
				// E.g. two medicines show 共2件药品; a null or empty list shows 共0件药品.
				if(this.order.getMedicines() != null && this.order.getMedicines().size() > 0)
					tvOrderNum.setText("共" + this.order.getMedicines().size() + "件药品");
				else
					tvOrderNum.setText("共0件药品");
				
				tvOrderNo.setText(this.order.getOrderNo());
				
				String price = "\u00a50(待协商改价)";
				// A price above 0.001 shows the formatted total fee; zero, negative or a value
				// like 0.0005 keeps the ¥0 placeholder.
				if(this.order.getPrice() > 0.001)
					price = StringUtil2.formatPrice(this.order.getTotalFee());
				
				tvOrderPrice.setText(price);
				
				tvOrderTime.setText(this.order.getCreateDate());
			}
		}
	}
	
	

	@Override
	protected void onBubbleClick() {
		
		// The type is read again from the message, so it matches the card onSetUpView rendered.
		int type = message.getIntAttribute("egMessageType", 0);
    	switch(type)
		{
		case 1://商品信息
			if(medicine != null)
				ShopMedicineDetailActivity.enterActivity(appContext, medicine.getDrugstoreInfoId(), medicine.getShopMedicineId());
			break;
		case 2://订单信息
			if(order != null)
				OrderDetailActivity.enterActivity(appContext, order.getOrderId(), order.getDrugstoreInfoId(), -1);
			break;
		case 3://处方报价信息
			// The offer defaults to history. It counts as current only when the session's
			// consultation flag is 1 and its id equals the offer's. With no consultation id,
			// nothing opens.
			boolean isHistory = true;
			if(shopOffer != null && shopOffer.getUserConsultationId() != null)
			{
				// Unboxes the consultation id, which is why the null check above comes first.
				long consultId = shopOffer.getUserConsultationId();
				if(UserSession.getInstance().getIsConsultation() == 1)
				{
					long nowId = UserSession.getInstance().getUserConsultationId();
					if(consultId == nowId)
						isHistory = false;
				}
				
				SingledetailsAcivity.enterActivity(appContext, shopOffer, isHistory);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Parses jsonStr into a Gson tree, replaces one flag with 0 or 1 and serializes it back; an
	 * absent or JSON-null key leaves the rest unchanged. Input that parses to null, such as an
	 * empty string, returns empty, which the following calls pass on so showMedicine skips the
	 * card.
	 */
	private String normalizeFlag(String jsonStr, String key)
	{
		JsonObject jsonObj = new Gson().fromJson(jsonStr, JsonObject.class);
		if(jsonObj == null)
			return "";

		if (jsonObj.has(key) && !jsonObj.get(key).isJsonNull())
		{
			// The text form is compared, so only true, "true", 1 and "1" give 1; values such as
			// "yes" or 1.0 give 0.
			String value = jsonObj.get(key).getAsString();
			jsonObj.remove(key);

			int newValue = 0;
			if (value.equals("true") || value.equals("1"))
				newValue = 1;

			jsonObj.addProperty(key, newValue);
		}

		return new Gson().toJson(jsonObj);
	}
}
