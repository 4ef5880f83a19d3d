/*
 * Shows the home tab of a shop's detail page: notice, business hours, delivery, address, a grid of
 * service badges, a horizontal coupon list and the first page of the shop's medicines. The host
 * passes the shop to setShopInfo, which fills the views at once and then starts two network
 * requests. Their callbacks refill the shared medicines and coupons lists behind their adapters
 * and then grow the scroll view to minHeight. setShopInfo needs onCreateView to have run first,
 * and setDispatchLayout must have been called before any tap handler reaches
 * dispatchLayout.canClick().
 */
package com.fenbetor.egodrug.purchaser.module.details.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.volley.VolleyErrorHelper;
import com.fenbetor.android.widget.gridview.GridViewForScrollView;
import com.fenbetor.android.widget.listview.HorizontalListView;
import com.fenbetor.android.widget.scrollview.AdvanceScrollView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.api.ShopCouponApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.ShopCouponModel;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.adapter.MedicineAdapter;
import com.fenbetor.egodrug.purchaser.module.details.adapter.ShopAdapter;
import com.fenbetor.egodrug.purchaser.module.details.adapter.ShopCouponAdapter;
import com.fenbetor.egodrug.purchaser.module.near.MapRangeActivity;
import com.fenbetor.egodrug.purchaser.module.search.MedicineTypeFilterSearchActivity;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;
import com.fenbetor.egodrug.purchaser.widget.ScrollDispatchLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopHomeFragment extends BaseFragment{
	private TextView distributionText;
	private View deliveryLayout;
	private RelativeLayout promotionLayout; // 优惠公告
	private ImageView moreIcon; // 优惠公告 更多
	private TextView promotionText; // 优惠公告
	private GridView serviceGrid;//药店服务gridview
	private SimpleAdapter serviceAdapter;//服务项适配器
	
	private HorizontalListView couponList; // 优惠券
	private ShopCouponAdapter couponAdapter; // 优惠券适配器
	/**
	 * Backing list shared with couponAdapter; the coupon callback clears and refills it in place,
	 * so the adapter keeps the same reference.
	 */
	private List<ShopCouponModel> coupons = new ArrayList<ShopCouponModel>();
	
	private TextView businessTimeText;//营业时间
	private TextView locationText;//地址
	private RelativeLayout locationLayout;
	private GridViewForScrollView medicineGrid;//药品列表
	private MedicineAdapter medicineAdapter;//药品列表适配器
	private TextView allMedicineText;
	private TextView medicineTitleText;
	
	private ScrollDispatchLayout dispatchLayout;//滚动控制器
	private AdvanceScrollView scrollView;
	/**
	 * Backing list shared with medicineAdapter; loadMedicines clears and refills it in place
	 * rather than replacing it.
	 */
	private List<MedicineInfoBean> medicines=new ArrayList<MedicineInfoBean>();
	
	/**
	 * Lines promotionText currently shows: 2 when collapsed, the full line count once expanded;
	 * the promotion click handler toggles between the two.
	 */
	private int promotionLines=2;
	
	private boolean needsLoad=true;
    private boolean initialFlag = true;
    /**
     * Lower bound for the scroll view height, set by the host through setMinHeight and applied by
     * adjustScrollHeight.
     */
    private int minHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// The inflated view is kept in contentView, so findViews and bindListeners run only on the
    	// first call; later calls reuse the same views, adapters and listeners.
    	if(contentView==null){
    		contentView=inflater.inflate(R.layout.fragment_shop_detail_home, container, false);
    		initViews();
    	}else {
            // 缓存的rootView需要判断是否已经被加过parent，
            // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }
    
    private void initViews(){
    	findViews();
    	bindListeners();
    }
    
    private void findViews(){
    	distributionText=(TextView)contentView.findViewById(R.id.tv_distribution);
    	deliveryLayout=contentView.findViewById(R.id.lay_delivery);
    	promotionLayout=(RelativeLayout)contentView.findViewById(R.id.relativeLayout_promtion);//优惠公告
    	moreIcon=(ImageView)contentView.findViewById(R.id.imageView_more);
    	
    	serviceGrid=(GridView)contentView.findViewById(R.id.gridView_service);//服务项
    	
    	couponList=(HorizontalListView)contentView.findViewById(R.id.lv_coupon);
    	// Both adapters get the fields' lists, which later loads mutate in place, so
    	// notifyDataSetChanged is enough to show new data.
    	couponAdapter=new ShopCouponAdapter(activity, coupons);
    	couponList.setAdapter(couponAdapter);
    	
    	businessTimeText=(TextView)contentView.findViewById(R.id.textView_business_time);//营业时间
    	locationLayout=(RelativeLayout)contentView.findViewById(R.id.relative_location);
    	locationText=(TextView)contentView.findViewById(R.id.textView_location);//地址
    	promotionText=(TextView)contentView.findViewById(R.id.textView_prom);//优惠公告
    	
    	scrollView=(AdvanceScrollView)contentView.findViewById(R.id.sv_child);
    	
    	medicineGrid=(GridViewForScrollView)contentView.findViewById(R.id.gv_medicine);//药品列表
    	medicineAdapter=new MedicineAdapter(activity, medicines);
    	medicineGrid.setAdapter(medicineAdapter);
    	allMedicineText=(TextView)contentView.findViewById(R.id.tv_medicine_all);//全部药品
    	medicineTitleText=(TextView)contentView.findViewById(R.id.tv_medicine);// 店铺药品/暂无药品
    }
    
    private void bindListeners(){
    	promotionLayout.setOnClickListener(clickListener);
    	allMedicineText.setOnClickListener(clickListener);
    	locationLayout.setOnClickListener(clickListener);
    	medicineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Medicine detail opens only when dispatchLayout allows clicks and both the shop
				// id and the tapped item's shop medicine id exist; otherwise the tap is ignored.
				if(dispatchLayout.canClick() && shopInfo!=null && shopInfo.getShopInfoId()!=null
						&& medicines.get(position)!=null && medicines.get(position).getShopMedicineId()!=null)
					ShopMedicineDetailActivity.enterActivity(activity,
							shopInfo.getShopInfoId(), medicines.get(position).getShopMedicineId());
			}
		});
    	couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			// Logged-in users claim the tapped coupon by its voucher id; anyone else gets a
    			// prompt and is sent to LoginActivity without a claim.
    			if(EgoDrugApplication.getInstance().isLogined()){
    				ShopCouponModel data = coupons.get(position);
    				if(data!=null)
    					receiveCoupon(data.getShopPromotionVoucherId());
    			} else {
    				showToast("请先登录");
    				activity.startActivity(new Intent(activity, LoginActivity.class));
    			}
    		}
    	});
    }
    
    /**
     * 设置滚动分发布局
     * @param dispatchLayout
     */
    public void setDispatchLayout(ScrollDispatchLayout dispatchLayout){
    	this.dispatchLayout=dispatchLayout;
    }
    
    private ShopInfoBean shopInfo;
    
    /**
     * Stores the shop and immediately refreshes every section, including both network loads, so
     * the views must already be bound; a null shop leaves the views as they are.
     */
    public void setShopInfo(ShopInfoBean shop){
    	this.shopInfo=shop;
    	refreshShopInfo();
    }
    
    private void refreshShopInfo(){
    	if(shopInfo!=null){
    		//		优惠信息
    		if(shopInfo.getNotice()!=null && shopInfo.getNotice().length()>0){
    			promotionLayout.setVisibility(View.VISIBLE);
    			promotionText.setText(shopInfo.getNotice());
    		} else {
    			promotionLayout.setVisibility(View.GONE);
    		}
    		
    		// 优惠信息是否超过3行
            if(promotionText.getLayout().getLineCount()<3){
            	moreIcon.setVisibility(View.INVISIBLE);
            } else {
            	moreIcon.setVisibility(View.VISIBLE);
            }
            
            //		营业时间
    		if(shopInfo.getServiceStartTime()!=null){
    			businessTimeText.setVisibility(View.VISIBLE);
    			String businessTime=String.format("营业时间：%s~%s", shopInfo.getServiceStartTime(),shopInfo.getServiceEndTime());
    			businessTimeText.setText(businessTime);
    		} else {
    			businessTimeText.setVisibility(View.GONE);
    		}
    		
    		//		配送信息
    		if (shopInfo.getIsDelivery() == 1) {
    			deliveryLayout.setVisibility(View.VISIBLE);
    			String deliveryRange = shopInfo.getDeliveryScopeName() + "配送";
				// bindDelivery writes its own text into distributionText; the next lines read it
				// back and prefix the scope, so scope S and bound text T become "S配送|T".
				ShopAdapter.bindDelivery(shopInfo, distributionText);
				String desc = deliveryRange + "|" + distributionText.getText();
				distributionText.setText(desc);
			} else {
				deliveryLayout.setVisibility(View.GONE);
			}
    		
    		//		店铺地址
    		if(shopInfo.getShopAddress()!=null && shopInfo.getShopAddress().length()>0){
    			locationLayout.setVisibility(View.VISIBLE);
    			locationText.setText(shopInfo.getShopAddress());
    		} else {
    			locationLayout.setVisibility(View.GONE);
    		}
    		
    		// The service grid is rebuilt from shopInfo flags; the two loads then run
    		// asynchronously and each calls adjustScrollHeight when it ends.
    		refreshServiceGrid();
    		
    		loadMedicines();
    		
    		loadCoupons();
    	}
    }
    
    /**
     * Builds one map per flag equal to 1, in a fixed order (24-hour, decoction, delivery, medical
     * card), and binds them with a SimpleAdapter that maps the "image" and "text" keys to each
     * item's ImageView and TextView; with no flag set, the grid and its container are hidden.
     */
    private void refreshServiceGrid(){
    	List<Map<String,Object>> data_list = new ArrayList<Map<String,Object>>(); 
    	if(shopInfo.getIsAlldayopen()==1){
    		Map<String, Object> map = new HashMap<String, Object>();
    		map.put("image", R.drawable.allday);
    		map.put("text", "24小时营业");
    		data_list.add(map);
    	}
    	if(shopInfo.getIsDecoction()==1){
    		Map<String, Object> map = new HashMap<String, Object>();
    		map.put("image", R.drawable.icon_decoction);
    		map.put("text", "中药代煎");
    		data_list.add(map);
    	}
    	if(shopInfo.getIsDelivery()==1){
    		Map<String, Object> map = new HashMap<String, Object>();
    		map.put("image", R.drawable.near_nuselecett);
    		map.put("text", "送药上门");
    		data_list.add(map);
    	}
    	if(shopInfo.getIsMedicareCard()==1){
    		Map<String, Object> map = new HashMap<String, Object>();
    		map.put("image", R.drawable.medicinecard);
    		map.put("text", "定点医保");
    		data_list.add(map);
    	}
    	if (data_list.size() > 0) {
    		serviceGrid.setVisibility(View.VISIBLE);
    		contentView.findViewById(R.id.linearLayout_gridVew).setVisibility(View.VISIBLE);
    		String [] from ={"image","text"};//与下面数组元素要一一对应
    		int [] to = {R.id.imageView_service,R.id.textView_service};
    		serviceAdapter = new SimpleAdapter(activity, data_list, R.layout.griditem_service, from, to);
    		serviceGrid.setAdapter(serviceAdapter);
        	
        	// With more than three entries the grid gets an explicit height so every row shows:
        	// measure(0, 0) passes UNSPECIFIED specs so the first item reports its natural height,
        	// and rows are size/3 rounded up, so 4 entries give 1 + 1 = 2 rows and a height of 2 ×
        	// itemHeight.
        	if (data_list.size() > 3) {
        		View listItem = serviceAdapter.getView(0, null, serviceGrid);
                listItem.measure(0, 0);
                int itemHeight = listItem.getMeasuredHeight();
                ViewGroup.LayoutParams params = serviceGrid.getLayoutParams();
                int rowCount = data_list.size() / 3 + (data_list.size() % 3 > 0 ? 1 : 0);
                params.height = rowCount * itemHeight;
                serviceGrid.setLayoutParams(params);
			} else {
				// Up to three entries fit in one row, so only vertical padding is added;
				// setPadding takes pixels.
				serviceGrid.setPadding(0, 10, 0, 10);
			}
        	// A transparent selector removes the pressed highlight from service items.
        	serviceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        	serviceAdapter.notifyDataSetChanged();
        } else {
        	serviceGrid.setVisibility(View.GONE);
        	contentView.findViewById(R.id.linearLayout_gridVew).setVisibility(View.GONE);
        }
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
	            // 显示优惠公告更多
	            case R.id.relativeLayout_promtion:
	            	// promotionLines above 2 means expanded, so a tap collapses to 2 lines with a
	            	// down arrow; otherwise it expands to the layout's full line count with an up
	            	// arrow, so a 5-line notice goes from 2 to 5 lines and back on the next tap.
	            	if(promotionLines>2){
	            		moreIcon.setImageResource(R.drawable.btn_actionbar_down);
	            		promotionLines=2;
	            		promotionText.setLines(promotionLines);
	            	} else {
	            		moreIcon.setImageResource(R.drawable.btn_actionbar_up);
	            		promotionLines=promotionText.getLayout().getLineCount();
	                    promotionText.setLines(promotionLines);
	            	}
	                // 高度随内容自适应
	                ViewGroup.LayoutParams param = promotionLayout.getLayoutParams();
	                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	                promotionLayout.setLayoutParams(param);
	                break;
	            case R.id.tv_medicine_all:
	            	// Both navigation cases need a shop and a clickable dispatchLayout; the map
	            	// screen gets 2 and the shop.
	            	if(shopInfo!=null && dispatchLayout.canClick())
	            		MedicineTypeFilterSearchActivity.enterActivity(activity, shopInfo);
	                break;
	            case R.id.relative_location:
	            	if(shopInfo!=null && dispatchLayout.canClick())
	            		MapRangeActivity.actionWithInfo(activity, 2, shopInfo);
	            	break;
            }
        }
    };

    public void onPageShown(){
    	
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// needsLoad makes only the first resume call onPageShown; later resumes skip it.
    	if(needsLoad){
    		needsLoad = false;
    		onPageShown();
    	}
    }
    
    /**
	 * 获取药店药品列表信息
	 */
	private void loadMedicines(){
		// Requests page 1 with at most 10 of this shop's medicines, sending shopInfoId under the
		// drugstoreInfoId key.
		Map<String, Object> inMap=new HashMap<String, Object>();
		inMap.put("drugstoreInfoId", shopInfo.getShopInfoId());
		inMap.put("limit", 10);
		inMap.put("page", 1);
		// The empty state (no "all" link, title 暂无药品) is set before the request, so an error or
		// empty result leaves it; only a non-empty success switches to 店铺药品.
		allMedicineText.setVisibility(View.GONE);
		medicineTitleText.setText("暂无药品");
		MedicineRequests.searchShopMedicines(inMap, new JsonResponseCallback(activity) {
			@Override
            public void onSuccess(ResponseEntity response) {
				// Return code 1 is success; a null list counts as empty, so old items are still
				// cleared.
				if (response.getReturnCode() == 1) {
					List<MedicineInfoBean> tempList = (List<MedicineInfoBean>)response.getList();
					if(tempList==null){
						tempList=new ArrayList<MedicineInfoBean>();
					}
					medicines.clear();
					medicines.addAll(tempList);
					// Prices are switched on for drugstore type code 102.
					if(shopInfo.getDrugstoreTypeCode() == 102)
						medicineAdapter.setShowPrice(true);
					medicineAdapter.notifyDataSetChanged();
					
					if(medicines.size()>0){
						allMedicineText.setVisibility(View.VISIBLE);
						medicineTitleText.setText("店铺药品");
					}
				} else {
					if(StringUtil2.isEmpty(response.getReturnMsg())){
						showToast("获取药店药品列表失败");
					} else {
						showToast(response.getReturnMsg());
					}
				}
				// Runs after both success branches and in onError, so the scroll view reaches
				// minHeight however the load ends.
				adjustScrollHeight();
            }

            @Override
            public void onError(VolleyError error) {
				showToast(VolleyErrorHelper.getMessage(error));
				adjustScrollHeight();
            }
		}, true);
	}
    
    public void setMinHeight(int value) {
		minHeight = value;
	}
    /**
     * Only raises the scroll view's layout height to minHeight; a height already at or above it is
     * left unchanged.
     */
    private void adjustScrollHeight() {
        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
        if (lp.height < minHeight) {
            lp.height = minHeight;
            scrollView.setLayoutParams(lp);
        }
    }
    
	private void loadCoupons() {
		Map<String, Object> inMap = new HashMap<String, Object>();
		// Unlike loadMedicines, this sends getDrugstoreInfoId under the drugstoreInfoId key.
		inMap.put("drugstoreInfoId", shopInfo.getDrugstoreInfoId());
		// The coupon list stays hidden until a success returns at least one coupon.
		couponList.setVisibility(View.GONE);
		ShopCouponApi.findShopCoupons(inMap, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
				// Success here is isSuccess(), the list comes from getEntity() and the error text
				// from getMessage(), unlike the return code, getList() and getReturnMsg() in
				// loadMedicines.
				if (response.isSuccess()) {
					List<ShopCouponModel> tempList = (List<ShopCouponModel>) response.getEntity();
					if (tempList == null) {
						tempList = new ArrayList<ShopCouponModel>();
					}
					coupons.clear();
					coupons.addAll(tempList);
					if (coupons.size() > 0) {
						couponList.setVisibility(View.VISIBLE);
						couponAdapter.notifyDataSetChanged();
					}
				} else {
					if (StringUtil2.isEmpty(response.getMessage())) {
						showToast("获取药店优惠券失败，请重试");
					} else {
						showToast(response.getMessage());
					}
				}
				adjustScrollHeight();
            }

            @Override
            public void onError(VolleyError error) {
            	// Leaves error display to JsonResponseCallback's own handling, then adjusts the
            	// height.
            	super.onError(error);
            	adjustScrollHeight();
            }
		}, true);
	}
	
	/**
	 * Claims one voucher for this shop and only shows a toast with the result, using a fixed
	 * message when the server sends none; the coupon list is not reloaded.
	 */
	private void receiveCoupon(long couponId) {
		Map<String, Object> inMap = new HashMap<String, Object>();
		inMap.put("drugstoreInfoId", shopInfo.getDrugstoreInfoId());
		inMap.put("shopPromotionVoucherId", couponId);
		ShopCouponApi.receiveVoucher(inMap, new JsonResponseCallback(activity) {
			@Override
            public void onSuccess(ResponseEntity response) {
				if (response.isSuccess()) {
					showToast("领取成功");
				} else {
					String msg = "领取优惠券失败，请重试";
					if (!StringUtil2.isEmpty(response.getMessage())) {
						msg = response.getMessage();
					}
					showToast(msg);
				}
			}
		});
	}
}
