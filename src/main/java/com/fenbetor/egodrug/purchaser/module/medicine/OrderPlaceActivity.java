/*
 * Drives an order-confirmation screen for one pharmacy's medicines. It takes the shop and its
 * medicines from the launching intent, refetches the shop details, then works out the medicine
 * total, the delivery fee, the free-delivery threshold and any coupon discount, and picks delivery
 * or pickup. Address, coupon and delivery-mode choices come back through activity results,
 * EventBus messages and a choice dialog, and these choices redo the totals. Submitting runs a
 * chain of checks and confirmation alerts before the order is posted. After a successful save, the
 * screen may start payment and, when it resumes, routes to a success screen or an order-detail
 * screen.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.BeanCopyUtil;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.ChoiceDialog;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.progressbar.svprogresshud.SVProgressHUD;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.api.OutpatientApi;
import com.fenbetor.egodrug.purchaser.api.ShopApi;
import com.fenbetor.egodrug.purchaser.api.ShopCouponApi;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.model.ShopCouponModel;
import com.fenbetor.egodrug.purchaser.model.ShopOfferBean;
import com.fenbetor.egodrug.purchaser.model.ShopOfferMedicineBean;
import com.fenbetor.egodrug.purchaser.module.address.AddressActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.module.coupon.OrderCouponActivity;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.ShopInfoAdapter;
import com.fenbetor.egodrug.purchaser.state.CodeHolder;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.PurchaseEvent;
import com.fenbetor.egodrug.purchaser.state.RefreshEvent;
import com.fenbetor.egodrug.purchaser.state.TabState;
import com.fenbetor.egodrug.purchaser.utils.PayHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The async callbacks share the screen state kept in these fields. Submission reads the shop, the
 * totals and the selected address again, so the totals must be recomputed after any change of
 * delivery mode or coupon.
 */
public class OrderPlaceActivity extends BaseActivity {

	/**
	 * Comes from the intent. A successful refreshShopInfo replaces it with the server's copy,
	 * which keeps the medicine list from the intent's copy.
	 */
	private ShopInfoBean shopInfo;
	RelativeLayout deliveryChoiceRow;
	LinearLayout deliveryChoiceContainer;
	EditText remarkEdit;
	TextView deliveryModeText;
	TextView paymentModeText;
	private View addressSection;
	private TextView totalPriceText;
	private TextView deliveryFeeText;
	private TextView medicineTotalText;
	private ListView medicineListView;
	private TextView submitOrderText;
	private RelativeLayout addAddressLayout;//添加地址
	private RelativeLayout addressLayout;//地址
	private TextView addressUserText;
	private ImageView defaultAddressIcon;
	private TextView addressPhoneText;
	private TextView addressDetailText;
	private View prescriptionLayout;//处方单信息
	private TextView prescriptionNameText;
	private TextView prescriptionTimeText;
	private TextView prescriptionSexText;
	private TextView prescriptionAgeText;
	private TextView prescriptionDescText;
	private View couponLayout;
	private TextView couponText;
	private ImageView couponArrow;

	private ShopInfoAdapter medicineAdapter;

	/**
	 * 2 means delivery and 1 means store pickup. calculateTotals charges the shop's delivery fee
	 * only while this is 2.
	 */
	int deliveryType = 2;//送货方式，默认配送

	AddressBean selectedAddress;//当前选择的收货地址

	/**
	 * Sum of price times quantity over the items with a positive price, so unpriced items add
	 * nothing.
	 */
	private float medicineTotal;//药品总价
	private double deliveryFee = 0.0;
	private double totalPrice;//总价(药品总价 + 配送费)

	/**
	 * Starts false. updateDeliveryMode is the only code here that sets it, and it only ever sets
	 * it to true.
	 */
	private boolean isDelivery;//是否配送
	/**
	 * True when the medicine total reaches the shop's full-reduction price. Both calculateTotals
	 * and setDeliveryFee then force the delivery fee to 0.
	 */
	private boolean isFullReduced;//是否满赠
	private int paymentType = 2;//支付方式
	private ChoiceDialog deliveryDialog;
	/**
	 * True while the progress HUD is up. onKeyDown swallows Back during that time.
	 */
	private boolean submitting = false;
	/**
	 * Guards against double submission. The submit click clears it, and it is set back when a
	 * check stops the flow, when the user cancels an alert, or when the request fails.
	 */
	private boolean canSubmit = true;
	/**
	 * Radius in metres. Values of 0 or below turn off the distance check in
	 * validateAndSubmitOrder.
	 */
	private int deliveryRange;//当前药店的配送范围（半径，单位：米）
	private SVProgressHUD progressHud;
	private boolean isConsultation;
	private AlertView alertView;
	/**
	 * -1 means not loaded yet or the load failed, 0 means the server returned no coupons, and a
	 * positive value is the number returned.
	 */
	private int couponCount = -1;
	private OrderInfoBean placedOrder;
	/**
	 * Set before payment starts or on a pay-success event. The next onResume consumes it and
	 * queries the order's payment state.
	 */
	private boolean paymentPending;
	private ShopCouponModel selectedCoupon;

    /**
     * Set by the address add, modify and delete events. onResume reads it.
     */
    private boolean addressChanged=false;

	/**
	 * Request code for the address picker, matched in onActivityResult.
	 */
	public static final int ADDRESSRESULT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_medicine_layouts);
		// Registered here and unregistered in onDestroy, so onEventMainThread receives events only
		// while the activity exists.
		EventBus.getDefault().register(this);

		// loadIntentData must run before initViews, because the adapter is built from shopInfo.
		// initData then starts the shop refresh once the views exist.
		loadIntentData();
		initViews();
		bindClickListeners();
		initData();
	}

	private void loadIntentData() {
		// If the "key" extra is missing, shopInfo stays null and the null checks further on skip
		// most of the work.
		ShopInfoBean shop = (ShopInfoBean) getIntent().getSerializableExtra("key");
		if (shop != null) {
			// For an offer, the medicine list is rebuilt from the offer's detail lines, so each
			// medicine carries the quoted price. A null detail list gives an empty medicine list.
			if (shop instanceof ShopOfferBean) {
				List<ShopOfferMedicineBean> offerDrugList = ((ShopOfferBean) shop).getShopOfferDetVOList();
				List<MedicineInfoBean> medicineList = new ArrayList<>();
				if (offerDrugList == null) {
					offerDrugList = new ArrayList<>();
				}

				for (ShopOfferMedicineBean offerDrug : offerDrugList) {
					MedicineInfoBean medicine = new MedicineInfoBean();
					// Copies the matching fields first, then overwrites the price with the offer
					// line's price.
					BeanCopyUtil.copyProperties(offerDrug, medicine);

					float price = offerDrug.getPrice();
					medicine.setPrice(price);//在询价中使用询价价格
					medicineList.add(medicine);
				}
				shop.setMedicines(medicineList);
			}

			List<MedicineInfoBean> medicineList = shop.getMedicines();
			if (medicineList == null) {
				medicineList = new ArrayList<>();
			}

			for (MedicineInfoBean medicine : medicineList) {
				if (medicine.getQuantity() <= 0 && medicine.getNumber() > 0) {
					medicine.setNumber(medicine.getNumber());
				}
			}

			shopInfo = shop;
			// Read only when a shop was supplied. Later it decides whether the consultation id is
			// sent and whether goToPayment runs after saving.
			isConsultation = getIntent().getBooleanExtra("isConsult", false);
		}
	}

	private void initViews() {
		showModuleTitle("确认下单");

		addAddressLayout = (RelativeLayout) findViewById(R.id.address_layout_tianjia);
		addressLayout = (RelativeLayout) findViewById(R.id.address_layout_jia);
		addressLayout.setVisibility(View.GONE);
		addressUserText = (TextView) findViewById(R.id.medicine_text_address_user);
		defaultAddressIcon = (ImageView) findViewById(R.id.iv_address_default);
		addressPhoneText = (TextView) findViewById(R.id.medicine_text_address_phone);
		addressDetailText = (TextView) findViewById(R.id.medicine_text_address_address);
		medicineListView = (ListView) findViewById(R.id.listview_medivine);
		List<ShopInfoBean> shopList = new ArrayList<>();
		// The adapter shows a one-element list holding this shop. refreshShopInfo later swaps in
		// the refreshed shop through replaceShop.
		shopList.add(shopInfo);
		medicineAdapter = new ShopInfoAdapter(mContext, shopList);
		medicineListView.setAdapter(medicineAdapter);
		medicineListView.setFocusable(false);
		submitOrderText = (TextView) findViewById(R.id.add_order_btn_medicine_text);
		deliveryChoiceRow = (RelativeLayout) findViewById(R.id.security_address_layout_cs_relat);
		deliveryChoiceContainer = (LinearLayout) findViewById(R.id.security_address_layout_cs);
		remarkEdit = (EditText) findViewById(R.id.eemarks_edit);
		// The remark field stays unfocusable for 200 ms after setup, then becomes focusable again,
		// so it cannot take the initial focus when the screen opens.
		remarkEdit.setFocusable(false);
		remarkEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				remarkEdit.setFocusable(true);
				remarkEdit.setFocusableInTouchMode(true);
			}
		}, 200);

        deliveryModeText = (TextView) findViewById(R.id.text_Prescription_drug_name);
        paymentModeText = (TextView) findViewById(R.id.text_Prescription_drug_payment);
		totalPriceText = (TextView) findViewById(R.id.tv_total_price);
		deliveryFeeText = (TextView) findViewById(R.id.tv_delivery_fee);
		medicineTotalText = (TextView) findViewById(R.id.tv_medicine_total_price);
		addressSection = findViewById(R.id.lay_address);

		prescriptionLayout = findViewById(R.id.lay_prescription);
		prescriptionNameText = (TextView) findViewById(R.id.tv_pres_name);
		prescriptionTimeText = (TextView) findViewById(R.id.tv_pres_time);
		prescriptionSexText = (TextView) findViewById(R.id.tv_pres_sexy);
		prescriptionAgeText = (TextView) findViewById(R.id.tv_pres_age);
		prescriptionDescText = (TextView) findViewById(R.id.tv_pres_desc);

		couponLayout = findViewById(R.id.lay_coupon);
		couponText = (TextView) findViewById(R.id.tv_coupon);
		couponArrow = (ImageView) findViewById(R.id.iv_coupon);
	}

	private void bindClickListeners() {
		addAddressLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		submitOrderText.setOnClickListener(this);
		deliveryChoiceRow.setOnClickListener(this);
		prescriptionLayout.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
	}

	private void initData() {
		// Totals, delivery mode, payment mode, address and coupons are all filled in only after
		// the shop detail request succeeds.
		refreshShopInfo();

		prescriptionLayout.setVisibility(View.GONE);
	}

	/**
	 * 计算并设置各种合计
	 */
	private void calculateTotals() {
		if (shopInfo != null) {
			// Example: a shop fee of 5 gives a fee of 5 while the delivery type is 2, and 0 for
			// pickup.
			deliveryFee = deliveryType == 2 ? shopInfo.getDeliveryFree() : 0;
			medicineTotal = 0;

			if (shopInfo.getMedicines() != null) {
				for (MedicineInfoBean drug : shopInfo.getMedicines()) {
					if (drug.getPrice() > 0) {
						medicineTotal += drug.getPrice() * drug.getQuantity();
					}
				}
			}
		}

		// Uses a 0.001 tolerance. Example: with a threshold of 50 and a total of 49.9995, the
		// difference 0.0005 counts as reaching it, so isFullReduced becomes true and the fee
		// becomes 0. A threshold of 0 or below never triggers.
		double fullPrice = shopInfo.getFullReductionPrice();
		this.isFullReduced = false;
		if (fullPrice > 0.001) {
			if (medicineTotal > fullPrice || (fullPrice - medicineTotal) < 0.001) {
				isFullReduced = true;
				deliveryFee = 0;
			}
		}

		deliveryFeeText.setText(StringUtil2.formatPrice(deliveryFee));
		medicineTotalText.setText(StringUtil2.formatPrice(medicineTotal));
		// Example: a medicine total of 30, a fee of 5 and a coupon discount of 3 give a total of
		// 32.
		totalPrice = medicineTotal + deliveryFee;

		// The coupon label is overwritten only once a coupon has been chosen. Until then it keeps
		// the text set by loadCouponList.
		if (selectedCoupon != null) {
			totalPrice -= selectedCoupon.getDiscountFee();
			couponText.setText("-" + selectedCoupon.getDiscountFeeShow());
			couponText.setTextColor(getResources().getColor(R.color.app_bg_green));
			couponArrow.setVisibility(View.VISIBLE);
		}
		totalPriceText.setText(StringUtil2.formatPrice(totalPrice));
	}

	/**
	 * 设置配送方式
	 */
	private void updateDeliveryMode() {
		if (shopInfo != null) {
			if (shopInfo.getIsDelivery() == 1) {
				// Delivery is offered only when the shop delivers and the medicine total reaches
				// its minimum order price, with the same 0.001 tolerance. Example: a minimum of 20
				// and a total of 19 leave the order on pickup.
				if (medicineTotal > shopInfo.getDeliveryPrice() || (shopInfo.getDeliveryPrice() - medicineTotal) < 0.001) {
					isDelivery = true;
				}
			}

			if (isDelivery) {
				deliveryModeText.setText("药店配送");
				deliveryType = 2;
				addressSection.setVisibility(View.VISIBLE);
			} else {
				deliveryModeText.setText("门店自取");
				deliveryType = 1;
				addressSection.setVisibility(View.GONE);
				// Pickup runs through setDeliveryFee with 0, so the fee label and the total are
				// redrawn.
				setDeliveryFee(0);
			}
		}
	}

	/**
	 * Sets the online payment mode only when the shop supports it. Otherwise it shows a toast and
	 * leaves paymentType as it was.
	 */
	private void updatePaymentMode() {
		if (shopInfo != null) {
			if (shopInfo.getIsOnlinePayment() == 1) {
				paymentModeText.setText("在线支付");
				paymentType = 2;
			} else {
				makeToast("该药店不支持在线支付，不能下单");
			}
		}
	}

	/**
	 * 配送费修改
	 *
	 * @param newDeliverCash 新配送费
	 */
	private void setDeliveryFee(float newDeliverCash) {
		// Redoes the second half of calculateTotals without summing the medicines again. The
		// full-reduction flag still overrides any fee passed in.
		deliveryFee = newDeliverCash;
		if (isFullReduced) {
			deliveryFee = 0;
		}
		deliveryFeeText.setText(StringUtil2.formatPrice(deliveryFee));
		medicineTotalText.setText(StringUtil2.formatPrice(medicineTotal));
		totalPrice = medicineTotal + deliveryFee;

		if (selectedCoupon != null) {
			totalPrice -= selectedCoupon.getDiscountFee();
			couponText.setText("-" + selectedCoupon.getDiscountFeeShow());
			couponText.setTextColor(getResources().getColor(R.color.app_bg_green));
			couponArrow.setVisibility(View.VISIBLE);
		}

		totalPriceText.setText(StringUtil2.formatPrice(totalPrice));
	}

	/**
	 * 获取配送的收货地址
	 */
	private void loadDefaultAddress() {
		// Runs only in delivery mode. It sends the shop id and coordinates along with the request,
		// and each returned address carries an isMatchShopDispatching flag that the loops below
		// read.
		if (isDelivery) {
			Map<String, Object> inMap = new HashMap<>();
			inMap.put("drugstoreInfoId", shopInfo.getDrugstoreInfoId());
			inMap.put("lat", shopInfo.getLat());
			inMap.put("lng", shopInfo.getLng());
			OutpatientApi.findConsigneeAddresses(inMap, new JsonResponseCallback(this) {
				@Override
				public void onSuccess(ResponseEntity response) {
					if (response.isSuccess()) {
						List<AddressBean> addList = (List<AddressBean>) response.getEntity();
						if (addList != null && addList.size() > 0) {
							for (AddressBean ad : addList) {
								// The first pass takes the default address when it also matches
								// the shop's delivery area. The second pass takes the first
								// matching address. If nothing matches, selectedAddress is left
								// unchanged and the address card is not redrawn.
								if ((ad.getIsDefaultAddr().equals("1")) && (ad.getIsMatchShopDispatching() == 1)) {
									selectedAddress = ad;
                                    showAddress();
									return;
								}
							}

							//无默认的匹配地址，则选取第一个匹配的
							for (AddressBean ad : addList) {
								if (ad.getIsMatchShopDispatching() == 1) {
									selectedAddress = ad;
									showAddress();
									return;
								}
							}
						}
					} else {
						// A fixed fallback text is shown unless the server sent its own message.
						String msg = "获取地址失败，请手动选择";
						if (!StringUtil2.isEmpty(response.getMessage())) {
							msg = response.getMessage();
						}
						makeToast(msg);
					}
				}

				@Override
				public void onError(VolleyError error) {
					super.onError(error);
				}

			}, true);
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
			case R.id.add_order_btn_medicine_text://提交
				// canSubmit is cleared before the checks run. The rest of the chain restores it
				// from its failure and cancel branches.
				if (canSubmit == false) {
					break;
				}
				canSubmit = false;
				if (shopInfo != null) {
					// A shop whose open status is not 1 is refused at once, and submission is
					// re-enabled.
					if (shopInfo.getOpenStatus() != 1) {
						makeToast("药店休息中，不可下单");
						canSubmit = true;
						break;
					}
				}

				validateAndSubmitOrder();
				break;

			case R.id.address_layout_tianjia:
			case R.id.address_layout_jia: //地址
                intent = new Intent();
                intent.setClass(mContext, AddressActivity.class);
                // The picker receives the current address id and, in delivery mode only, the shop.
                // The chosen address comes back through onActivityResult under ADDRESSRESULT.
                intent.putExtra("drugId", 1);
                if (selectedAddress != null) {
                    intent.putExtra("selectAddress", selectedAddress.getConsigneeAddrId());
                }
                if (deliveryModeText.getText().toString().contains("药店配送")) {
                    intent.putExtra("shopInfo", shopInfo);
                }
                mContext.startActivityForResult(intent, ADDRESSRESULT);
                break;

			case R.id.lay_coupon: //优惠券
				// Both an unknown count (-1) and a positive count open the coupon screen. Only a
				// confirmed 0 shows the no-coupon toast. The coupon screen's choice arrives as an
				// EVENT_SELECT_ORDER_COUPON event.
				if (couponCount < 0) {
					OrderCouponActivity.enterActivity(this, shopInfo.getDrugstoreInfoId(), medicineTotal);
				} else if (couponCount == 0) {
					makeToast("暂时没有优惠券哦");
				} else {
					OrderCouponActivity.enterActivity(this, shopInfo.getDrugstoreInfoId(), medicineTotal);
				}
				break;

			case R.id.security_address_layout_cs_relat: //设置配送或自提
				if (shopInfo != null) {
					// Only shops that deliver get the delivery/pickup dialog.
					if (shopInfo.getIsDelivery() == 1) {
						showDeliveryDialog();
					} else {
						makeToast("当前药店不提供配送服务");
					}
				}
				break;
		}
	}

	/**
	 * 显示配送方式选择框
	 */
	private void showDeliveryDialog() {
		// The dialog is built once and then reused. Its items reflect isDelivery and the shop fee
		// at the time it was first built.
		if (deliveryDialog == null) {
			deliveryDialog = new ChoiceDialog(mContext);
			List<ChoiceDialog.ChoiceItem> dataList = new ArrayList<>();

			// Item code 0 is pickup and code 1 is delivery. The delivery item is added only when a
			// shop is present.
			int code = 0;
			dataList.add(deliveryDialog.new ChoiceItem(code, "门店自取", StringUtil2.formatPrice(0.0)));

			if (shopInfo != null) {
				code++;
				String desc = "药店配送";
				// A deliverable order shows the delivery area name and fee. Otherwise the item
				// shows the shop's minimum order price in its title and an empty price text.
				if (isDelivery) {
					String range = shopInfo.getDeliveryScopeName();
					if (!StringUtil2.isEmpty(range)) {
						desc += "(" + range + ")";
					}
					dataList.add(deliveryDialog.new ChoiceItem(code, desc, StringUtil2.formatPrice(shopInfo.getDeliveryFree())));
				} else {
					String minPrice = StringUtil2.formatPrice(shopInfo.getDeliveryPrice());
					desc += ("(未达起送价" + minPrice + ")");
					dataList.add(deliveryDialog.new ChoiceItem(code, desc, ""));
				}
			}

			deliveryDialog.setTitle("选择配送方式")
					.setItemClickListener(new ChoiceDialog.ChoiceListener() {
						@Override
						public void onChoiceSelected(ChoiceDialog.ChoiceItem model) {
							float newDeliverPrice = 0;
							// Delivery is applied only when delivery is possible and the delivery
							// item was picked. Any other choice, including the delivery item with
							// no price, falls through to pickup with a fee of 0.
							if (isDelivery && model.getCode() != 0) {
								deliveryType = 2;
								addressSection.setVisibility(View.VISIBLE);
								deliveryModeText.setText("药店配送");
								String price = model.getPrice().replace("\u00a5", "");
								newDeliverPrice = Float.parseFloat(price);
							} else {
								deliveryType = 1;
								addressSection.setVisibility(View.GONE);
								deliveryModeText.setText("门店自取");
							}

							setDeliveryFee(newDeliverPrice);
						}
					})
					.setItems(dataList);
		}

		// Before showing, the item whose title exactly equals the current mode text is marked as
		// selected, and the others are cleared.
		if (!deliveryDialog.isShowing()) {
			for (ChoiceDialog.ChoiceItem item : deliveryDialog.getItems()) {
				if (item.getTitle().equals(deliveryModeText.getText().toString())) {
					item.setSelected(true);
				} else {
					item.setSelected(false);
				}
			}

			deliveryDialog.show();
		}
	}

	/**
	 * 校验并提交
	 */
	private void validateAndSubmitOrder() {
		//选择配送时的校验
		if (deliveryModeText.getText().toString().contains("药店配送")) {

			if (selectedAddress == null) {
				makeToast("请先选择地址");
				canSubmit = true;
				return;
			}

			if (shopInfo == null) {
				return;
			}

			double shopLat = shopInfo.getLat();
			double shopLng = shopInfo.getLng();
			LatLng shopPoi = new LatLng(shopLat, shopLng);
			LatLng myPoi = new LatLng(selectedAddress.getLat(), selectedAddress.getLng());
			// The straight-line distance between the delivery address and the shop, compared with
			// deliveryRange in metres.
			double distance = DistanceUtil.getDistance(myPoi, shopPoi);
			// Example: scope code "2" gives 3000. An address 3200 m away opens the out-of-range
			// alert and stops here. A range of -1 skips the check.
			if (deliveryRange > 0 && distance > deliveryRange) {
				alertView = new AlertView(null, null, null, null, new String[]{"确定"}, mContext, AlertView.Style.Alert, new AlertItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// The alert's only button re-enables submission.
						canSubmit = true;
						alertView.dismiss();
					}
				});
				View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_title_much_line, null);
				TextView tv = (TextView) view.findViewById(R.id.alert_title);
				tv.setText("抱歉，收货地址不在配送范围内，请修改地址");
				alertView.addExtView(view);
				if (alertView != null && !alertView.isShowing()) {
					alertView.show();
				}
				return;
			}
		}

		checkEmptyPriceAndSubmit();
	}

	/**
	 * Looks for any medicine with no positive price and asks for confirmation before continuing.
	 */
	private void checkEmptyPriceAndSubmit() {
		boolean haveEmptyPrice = false;

		if (shopInfo != null && shopInfo.getMedicines() != null) {
			for (MedicineInfoBean drug : shopInfo.getMedicines()) {
				float price = 0;
				if (drug.getPrice() > 0) {
					price = drug.getPrice();
				}

				// Example: a price of -1 or 0 stays 0 here, which flags the order and stops the
				// scan.
				if (price == 0) {
					haveEmptyPrice = true;
					break;
				}
			}
		}

		if (!haveEmptyPrice) {
			confirmSubmitOrder(haveEmptyPrice);
		} else {
			//价格未设置，提示是否继续
			alertView = new AlertView(null, null, "取消", null, new String[]{"确定"}, mContext, AlertView.Style.Alert, new AlertItemClickListener() {
				@Override
				public void onItemClick(final Object o, int position) {
					// A negative position resets canSubmit and dismisses. Position 0, the confirm
					// button, dismisses and continues 500 ms later. The next step may build
					// another alert into the same alertView field.
					if (position < 0) {
						canSubmit = true;
						alertView.dismiss();
					} else if (position == 0) {
						alertView.dismiss();
						new android.os.Handler().postDelayed(new Runnable() {
							public void run() {
								confirmSubmitOrder(true);
							}
						}, 500);
					}
				}
			});
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_title_much_line, null);
			TextView tv = (TextView) view.findViewById(R.id.alert_title);
			tv.setText("订单中有药品价格未设置，下单后请先联系药店修改订单价格，按最终修改价格进行支付");
			alertView.addExtView(view);
			if (alertView != null && !alertView.isShowing()) {
				alertView.show();
			}
		}
	}

	/**
	 * Delivery orders go straight to submitOrder. Pickup orders first show a confirmation alert
	 * about collecting in store.
	 */
	private void confirmSubmitOrder(final boolean haveEmptyPrice) {
		if (deliveryModeText.getText().toString().contains("药店配送")) {
			submitOrder(haveEmptyPrice);
		} else {
			alertView = new AlertView(null, null, "取消", null, new String[]{"确定"}, mContext, AlertView.Style.Alert, new AlertItemClickListener() {
				@Override
				public void onItemClick(final Object o, int position) {
					if (position < 0) {
						canSubmit = true;
						alertView.dismiss();
					} else if (position == 0) {
						alertView.dismiss();
						new android.os.Handler().postDelayed(new Runnable() {
							public void run() {
								submitOrder(haveEmptyPrice);
							}
						}, 500);
					}
				}
			});
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_title_much_line, null);
			TextView tv = (TextView) view.findViewById(R.id.alert_title);
			tv.setText("您本次订单为自提订单，需要您到店自提");
			alertView.addExtView(view);
			if (alertView != null && !alertView.isShowing()) {
				alertView.show();
			}
		}
	}

	/**
	 * Builds the save-order JSON body from the shop, its medicines, the chosen address, the
	 * totals, the remark, the consultation and the coupon.
	 */
	private void submitOrder(final boolean haveEmptyPrice) {
		JsonObject param = new JsonObject();
		JsonArray cartArray = new JsonArray();
		JsonArray array = new JsonArray();
		param.addProperty("drugstoreInfoId", shopInfo.getShopInfoId());

		for (MedicineInfoBean drug : shopInfo.getMedicines()) {
			JsonObject singleObject = new JsonObject();
			singleObject.addProperty("shopMedicineId", drug.getShopMedicineId());
			singleObject.addProperty("number", drug.getQuantity());
			// userCartIdArr collects only positive cart ids, and it is added to the body only when
			// at least one exists.
			if (drug.getUserCartId() > 0) {
				cartArray.add(drug.getUserCartId());
			}
			array.add(singleObject);
		}
		param.add("medicines", array);
		if (cartArray.size() > 0) {
			param.add("userCartIdArr", cartArray);
		}

		if (deliveryModeText.getText().toString().contains("药店配送")) {
			param.addProperty("consigneeAddrId", selectedAddress.getConsigneeAddrId());
		}
		// "#.00" rounds to two decimals before the value is parsed back. Example: 12.3456 gives
		// "12.35", which becomes 12.35f, and 0.5 gives ".50", which parses as 0.5.
		DecimalFormat df = new DecimalFormat("#.00");
		param.addProperty("price", Float.parseFloat(df.format(medicineTotal)));
		param.addProperty("totalFee", Float.parseFloat(df.format(totalPrice)));
		// The delivery fee is sent as a float without the two-decimal rounding applied to the
		// price and the total.
		param.addProperty("deliveryFee", (float) deliveryFee);
		param.addProperty("remark", remarkEdit.getText().toString());

		if (isConsultation) {
			param.addProperty("userConsultationId", UserSession.getInstance().getUserConsultationId());
		}

		if (selectedCoupon != null) {
			param.addProperty("shopPromotionVoucherReceiveId", selectedCoupon.getShopPromotionVoucherReceiveId());
		}

		// The HUD is shown and Back is blocked until showProgress(false) runs on some later path.
		showProgress(true);
		OrderRequests.saveOrder(param, new JsonResponseCallback(this) {
			@Override
			public void onSuccess(ResponseEntity response) {
				// On return code 1 the order is kept in placedOrder and three events are posted.
				// Consultation orders then go through goToPayment, and the others go straight to
				// finishOrderFlow.
				if (response.getReturnCode() == 1) {
					placedOrder = (OrderInfoBean) response.getData();

					EventBus.getDefault().post(new CodeHolder(102));
					EventBus.getDefault().post(new PurchaseEvent(103));
					EventBus.getDefault().post(new RefreshEvent(0));

					if (isConsultation) {
						goToPayment();
					} else {
						finishOrderFlow();
					}
				} else {
					// Code 1501 shows a toast, posts a shop-status refresh and closes the screen.
					// Code 1500 does the same refresh, switches to tab 0 and opens MainActivity
					// without finishing. Any other code shows the server's message if there is
					// one.
					if (response.getCode() == 1501) {
						makeToast("抱歉，药店休息中，无法下单");
						EventMessage event = new EventMessage();
						event.setEventType("EVENT_REFRESH_SHOP_STATUS");
						EventBus.getDefault().post(event);
						finish();
					} else if (response.getCode() == 1500) {
						makeToast("抱歉，该药店已暂停营业，无法下单");
						EventMessage event = new EventMessage();
						event.setEventType("EVENT_REFRESH_SHOP_STATUS");
						EventBus.getDefault().post(event);

						TabState tabEvent = new TabState(0);
						EventBus.getDefault().post(tabEvent);
						Intent intent = new Intent();
						intent.setClass(OrderPlaceActivity.this, MainActivity.class);
						startActivity(intent);
					} else if (!StringUtil2.isEmpty(response.getReturnMsg())) {
						makeToast(response.getReturnMsg());
					}
					canSubmit = true;
					showProgress(false);
				}
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// A network failure re-enables submission and hides the HUD so the user can retry.
				canSubmit = true;
				showProgress(false);
			}
		});
	}


	/**
	 * 跳转支付界面
	 */
	private void goToPayment() {
		// finishOrderFlow runs whether the consultation call succeeds or fails. A failure only
		// adds a toast when a message is given.
		ConsultationManager.getInstance().cancelConsultation(new ConsultationManager.ConsultationListener() {
			@Override
			public void onSuccess() {
				finishOrderFlow();
			}

			@Override
			public void onFailure(String msg) {
				if (!StringUtil2.isEmpty(msg)) {
					makeToast(msg);
				}

				finishOrderFlow();
			}
		}, false);
	}

	/**
	 * Hides the HUD and re-enables submission, then routes on the payment type and on whether any
	 * item is unpriced.
	 */
	private void finishOrderFlow() {
		showProgress(false);
		canSubmit = true;

		if (paymentType == 1) {
			//跳转到支付成功界面
			Intent intent = new Intent();
			intent.setClass(OrderPlaceActivity.this, PaySucessActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("key", placedOrder);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			boolean haveEmptyPrice = false;
			List<MedicineInfoBean> medicineList = shopInfo.getMedicines();
			if (medicineList != null && medicineList.size() > 0) {
				for (MedicineInfoBean medicine : medicineList) {
					float price = medicine.getPrice();
					// Prices below 0.001 count as unpriced. An empty or null medicine list is also
					// treated as unpriced.
					if (price < 0.001) {
						haveEmptyPrice = true;
						break;
					}
				}
			} else {
				haveEmptyPrice = true;
			}

			long orderId = placedOrder.getOrderId();
			long shopInfoId = placedOrder.getDrugstoreInfoId();

			if (!haveEmptyPrice) {
				// For a fully priced order with valid ids, paymentPending is set before payment
				// starts, so onResume checks the real payment state on return. The early return
				// keeps the screen open while payment runs.
				if (orderId > 0 && shopInfoId > 0) {
					paymentPending = true;
					PayHelper.payOrder(this, orderId, shopInfoId, new PayHelper.PayCallback() {
						@Override
						public void onPaySuccess() {
						}

						@Override
						public void onPayFailure() {
							//跳转到待付款，订单详情界面
							OrderDetailActivity.enterActivity(OrderPlaceActivity.this, placedOrder.getOrderId(), placedOrder.getDrugstoreInfoId(), -1);
							finish();
						}
					});
				}
				return;
			} else {
				//如果有未报价药品，直接跳转到订单详情
				if (orderId > 0 && shopInfoId > 0) {
					// For an order with unpriced items, the detail screen opens if the ids are
					// valid, and the screen then closes.
					OrderDetailActivity.enterActivity(this, placedOrder.getOrderId(), placedOrder.getDrugstoreInfoId(), -1);
				}
			}
		}

		// Reached by the paymentType 1 path and the unpriced-item path. The priced path returns
		// above.
		finish();

	}

	/**
	 * Keeps the HUD's visibility and the submitting flag in step. The HUD is created once, on
	 * first use.
	 */
	private void showProgress(boolean showOrNot) {
		if (showOrNot) {
			if (progressHud == null) {
				progressHud = new SVProgressHUD(mContext);
			}
			progressHud.show();

			submitting = true;
		} else {
			if (progressHud != null && progressHud.isShowing()) {
				progressHud.dismiss();
			}

			submitting = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while an order request is in flight. Otherwise the key is handled
		// normally.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (submitting) {
				return true;
			}
		}


		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing in pickup mode. In delivery mode it shows the address card when an address is
	 * set, and the add-address row otherwise.
	 */
	public void showAddress() {
		if (isDelivery) {
			if (selectedAddress != null) {
				addAddressLayout.setVisibility(View.GONE);
				addressLayout.setVisibility(View.VISIBLE);

				addressUserText.setText(selectedAddress.getConsigneeName());
				if (selectedAddress.getIsDefaultAddr().equals("1"))
					defaultAddressIcon.setVisibility(View.VISIBLE);
				else
					defaultAddressIcon.setVisibility(View.GONE);

				addressPhoneText.setText(selectedAddress.getConsigneePhone());
				// The component address and the street address are joined with no separator.
				String address = String.format("%s%s", selectedAddress.getComponentAddr(), selectedAddress.getStreetAddr());
				addressDetailText.setText(address);
			} else {
				addAddressLayout.setVisibility(View.VISIBLE);
				addressLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ADDRESSRESULT: //从地址管理界面过来的
				if (resultCode == RESULT_OK) {
					// A non-null returned address clears any pending addressChanged flag, so
					// onResume will not override the user's choice with the default address. A
					// null address brings back the add-address row.
					selectedAddress = (AddressBean) data.getSerializableExtra("address");
					if (selectedAddress != null) {
						addressChanged = false;
					}
					showAddress();
				}
				break;
		}

	}

	/**
	 * Requests the shop detail by shop id. On success the steps run in order. calculateTotals
	 * comes first because the delivery decision compares medicineTotal with the minimum price.
	 * loadDefaultAddress needs isDelivery, and loadCouponList sends medicineTotal as the order
	 * fee.
	 */
	private void refreshShopInfo() {
		if (shopInfo != null) {
			Map<String, Object> map = new HashMap<>();
			map.put("drugstoreInfoId", shopInfo.getShopInfoId());
			ShopApi.getShopDetail(map, new JsonResponseCallback(this) {
				@Override
				public void onSuccess(ResponseEntity response) {
					if (response.getReturnCode() == 1) {
						ShopInfoBean temp = (ShopInfoBean) response.getData();
						// Only the shop fields are taken from the response. The medicine list,
						// with quoted prices for offers, is carried over from the current copy.
						temp.setMedicines(shopInfo.getMedicines());
						shopInfo = temp;

						medicineAdapter.replaceShop(shopInfo);

						calculateTotals();
						updateDeliveryMode();
						updatePaymentMode();
						computeDeliveryRange();

						loadDefaultAddress();
						loadCouponList();
					} else {
						if (!StringUtil2.isEmpty(response.getReturnMsg())) {
							makeToast(response.getReturnMsg());
						}
					}
				}
			}, false);
		}
	}

	/**
	 * Maps the scope code to a radius: "1" gives 1000 m, "2" gives 3000 m and "3" gives 5000 m. A
	 * null code, "9" or an unknown code gives -1, meaning no limit. For a shop that does not
	 * deliver the value is left unchanged, and it starts at 0.
	 */
	private void computeDeliveryRange() {
		if (shopInfo.getIsDelivery() == 1) {
			if (shopInfo.getDeliveryScopeCode() == null) {
				deliveryRange = -1;//没有配置配送范围，表示不限制
			} else {
				switch (shopInfo.getDeliveryScopeCode()) {
					case "1":
						deliveryRange = 1 * 1000;
						break;
					case "2":
						deliveryRange = 3 * 1000;
						break;
					case "3":
						deliveryRange = 5 * 1000;
						break;
					case "9":
						deliveryRange = -1;
						break;
					default:
						deliveryRange = -1;
						break;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs once per pending payment. A paid order opens the success screen. An unpaid order or
		// a failed query opens the order detail. Each of these outcomes then closes this screen.
		if (paymentPending) {
			paymentPending = false;
			PayHelper.loadOrderInfo(placedOrder.getOrderId(), placedOrder.getDrugstoreInfoId(), new PayHelper.OrderInfoCallback() {
				@Override
				public void onOrderPaid(OrderInfoBean order) {
					Intent intent = new Intent();
					intent.setClass(OrderPlaceActivity.this, PaySucessActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("key", placedOrder);
					intent.putExtras(bundle);
					startActivity(intent);

					finish();
				}

				@Override
				public void onOrderUnpaid(OrderInfoBean order) {
					OrderDetailActivity.enterActivity(OrderPlaceActivity.this, placedOrder.getOrderId(), placedOrder.getDrugstoreInfoId(), -1);
					finish();
				}

				@Override
				public void onError(String msg) {
					OrderDetailActivity.enterActivity(OrderPlaceActivity.this, placedOrder.getOrderId(), placedOrder.getDrugstoreInfoId(), -1);
					finish();
				}
			}, false);
		}

		// An address change reported while away is applied here, once, on return, unless the
		// address screen handed back the address to use.
		if (addressChanged) {
			addressChanged = false;
			loadDefaultAddress();
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Pay success only marks the payment as pending, and the order is checked in the next
	 * onResume. Pay failure and unknown results close the screen. Address events only set a flag.
	 * A coupon selection redoes the totals at once.
	 */
	@Subscribe
	public void onEventMainThread(EventMessage event) {
		switch (event.getEventType()) {
			case "EVENT_PAY_SUCCESS":
				paymentPending = true;
				break;
			case "EVENT_PAY_FAIL":
				finish();
				break;
			case "EVENT_PAY_UNKONW":
				finish();
				break;
			case "EVENT_ADDRESS_ADD":
			case "EVENT_ADDRESS_MODIFY":
			case "EVENT_ADDRESS_DELETE":
                addressChanged=true;
				break;
			case "EVENT_SELECT_ORDER_COUPON":
				if (event.getMessage() != null) {
					// Replaces any earlier coupon. calculateTotals subtracts its discount from the
					// total and shows it on the coupon row.
					selectedCoupon = (ShopCouponModel) event.getMessage();
					calculateTotals();
				}
				break;
		}
	}

	/**
	 * Asks for this shop's vouchers with status code 0, passing the current medicine total as the
	 * order fee.
	 */
	private void loadCouponList() {
		Map<String, Object> inParam = new HashMap<>();
		List<Integer> array = new ArrayList<>();
		array.add(0);//可用优惠券
		inParam.put("statusCodeArr", array);
		inParam.put("orderFee", medicineTotal);
		inParam.put("drugstoreInfoId", shopInfo.getDrugstoreInfoId());

		ShopCouponApi.findVouchers(inParam, new JsonResponseCallback(mContext) {
			@Override
			public void onSuccess(ResponseEntity response) {
				if (response.isSuccess()) {
					List<ShopCouponModel> tempList = (List<ShopCouponModel>) response.getEntity();
					if (tempList == null) {
						tempList = new ArrayList<>();
					}

					// couponCount records how many vouchers were returned, while the label shows
					// how many have isValid equal to 1. Example: 3 returned with 1 valid shows
					// "1张可用". The arrow hides only when none are returned.
					couponCount = tempList.size();
					if (couponCount > 0) {
						int usableCount = 0;
						for (ShopCouponModel data : tempList) {
							if (data.getIsValid() == 1) {
								usableCount++;
							}
						}

						if (usableCount > 0) {
							couponText.setText(usableCount + "张可用");
							couponText.setTextColor(getResources().getColor(R.color.app_bg_green));
							couponArrow.setVisibility(View.VISIBLE);
						} else {
							couponText.setText("0张可用");
							couponText.setTextColor(getResources().getColor(R.color.app_text_gray_9b));
							couponArrow.setVisibility(View.VISIBLE);
						}
					} else {
						couponText.setText("无优惠券");
						couponText.setTextColor(getResources().getColor(R.color.app_text_gray_9b));
						couponArrow.setVisibility(View.GONE);
					}

				} else {
					if (StringUtil2.isEmpty(response.getMessage())) {
						makeToast("获取可用优惠券失败，请重试");
					} else {
						makeToast(response.getMessage());
					}

					// A failed load resets the count to -1, so tapping the coupon row still opens
					// the coupon screen.
					couponCount = -1;
					couponText.setText("");
					couponArrow.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				couponCount = -1;
				couponCount = -1;
				couponText.setText("");
				couponArrow.setVisibility(View.VISIBLE);
			}
		}, true);
	}
}
