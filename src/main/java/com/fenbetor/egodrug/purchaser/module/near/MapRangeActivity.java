/*
 * Shows a Baidu map in one of three modes chosen by the "type" extra: 0 for nearby pharmacies, 1
 * for nearby self-service machines, 2 for one shop passed in the intent. onCreate reads the
 * extras, sets up the views and listeners, then requests the user's location. The location
 * callback centers the map and then either queries around that point or shows the single shop. In
 * modes 0 and 1, a pan that moves the center at least 10 m is debounced through the Handler before
 * a new query; results replace the cached list and markers are redrawn through MapOverlayManager.
 * Tapping a marker opens an info window, matched to the data by title, with detail and navigation
 * actions.
 */
package com.fenbetor.egodrug.purchaser.module.near;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.MapAppUtils;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ShopApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.SellMachineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.state.TabState;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;
import com.fenbetor.egodrug.purchaser.utils.map.BitmapUtils;
import com.fenbetor.egodrug.purchaser.utils.map.MapOverlayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Mode, location and result state are shared by the UI, map and network callbacks; isActive stops
 * delayed runnables and late responses from touching the map after onDestroy.
 */
public class MapRangeActivity extends BaseActivity{
	
	private Button closeButton;
	private MapView mapView;
	private View listButton;
	private ImageView centerImage;
	private BaiduMap baiduMap;
	private View myLocationButton;
	private AlertView alertView;
	/**
	 * Only read from the "shopinfo" extra when mapType is 2; null otherwise.
	 */
	private ShopInfoBean shop;
	/**
	 * Overwritten each time an info window is built; the navigation click handlers read it when
	 * clicked, so they use the address of the last window built.
	 */
	private String shopAddress;

    /**
     * Set only by a successful location fix; the my-location button does nothing while it is null.
     */
    private LatLng myLocation;
    /**
     * Center of the last issued query; both the 10 m pan threshold and the 5 m stale-response
     * check compare against it.
     */
    private LatLng centerLocation;
    private String cityName;
    /**
     * Stays 0 (pharmacy mode) when the "type" extra is missing or empty.
     */
    private int mapType;

	/**
	 * Latest pan center; a delayed runnable checks with != whether this field was reassigned after
	 * it was posted.
	 */
	private LatLng targetLocation;
	
	private boolean isActive;

	/**
	 * Remembered so showMarkerInfo(null) can rebuild the window for the same marker.
	 */
	private Marker selectedMarker;

	/**
	 * Marker icons shared by all markers and recycled in onDestroy; siteIcon marks shops open all
	 * day.
	 */
	private BitmapDescriptor pharmacyIcon = BitmapUtils.createMarkerIcon(R.drawable.icon_sitepharmacy , 26f, 26f);
	private BitmapDescriptor siteIcon = BitmapUtils.createMarkerIcon(R.drawable.icon_site_24 , 26f, 26f);
	private BitmapDescriptor hospitalIcon = BitmapUtils.createMarkerIcon(R.drawable.icon_sitehospital , 26f, 26f);
	
	/**
	 * Replaced as a whole by each non-empty query result; marker indexes and info-window lookups
	 * refer to these lists.
	 */
	private List<ShopInfoBean> pharmacies = new ArrayList<ShopInfoBean>();
	private List<ShopInfoBean> machines = new ArrayList<ShopInfoBean>();
	
	/**
	 * Sent as huntRange in pharmacy queries only; the machine query has no range parameter.
	 */
	private final int searchRadius = 3000;
	/**
	 * Only page 1 is ever requested with this limit.
	 */
	private final int pageSize = 50;
	/**
	 * Debounce delay: a pan's query runs only if no later pan happened within this time.
	 */
	private int refreshDelayMs = 1000;
	private final String logTag = "MapRange";
	
	/**
	 * The type is passed as a string and parsed back to an int in initData.
	 */
	public static void actionStart(Context context,int type){
        Intent intent = new Intent();
        intent.setClass(context, MapRangeActivity.class);
        intent.putExtra("type", type+"");
        context.startActivity(intent);
    }

    /**
     * Mode 2 entry; the shop travels as a Serializable extra and is only read when type is 2.
     */
    public static void actionWithInfo(Context context,int type,ShopInfoBean storeInfo){
        Intent intent = new Intent();
        intent.setClass(context, MapRangeActivity.class);
        intent.putExtra("type", type+"");
        intent.putExtra("shopinfo", storeInfo);
        context.startActivity(intent);
        
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maprang_map);
		isActive = true;
		initData();
		initViews();
		bindListeners();
		locateUser();
	}

	private void initData(){
		String typeStr = getIntent().getStringExtra("type");
        // An empty or missing extra leaves mapType at 0; a non-numeric string makes parseInt
        // throw.
        if(!StringUtil2.isEmpty(typeStr)){
        	mapType = Integer.parseInt(typeStr);
        }
        
        if(mapType==2){
        	shop = (ShopInfoBean) getIntent().getSerializableExtra("shopinfo");
        }
	}
	
	private void initViews(){
		closeButton = (Button) findViewById(R.id.traffic);
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
        // Zoom is clamped to 15–19 for this map.
        baiduMap.setMaxAndMinZoomLevel(15, 19);

		centerImage = (ImageView) findViewById(R.id.iv_center);
		// The center crosshair is hidden in single-shop mode, where panning triggers no search.
		if(mapType==2){
			centerImage.setVisibility(View.GONE);
		}
		
		myLocationButton = findViewById(R.id.iv_my_location);
		listButton = findViewById(R.id.iv_to_list);
		
		// The jump-to-list button exists only in machine mode.
		if(mapType==1){
			listButton.setVisibility(View.VISIBLE);
		}else{
			listButton.setVisibility(View.GONE);
		}
		
	}
	
	private void bindListeners(){
		closeButton.setOnClickListener(clickListener);
		listButton.setOnClickListener(clickListener);
		myLocationButton.setOnClickListener(clickListener);
		
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				//地图开始移动
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				//地图移动结束
				if(mapType!=2){
					baiduMap.hideInfoWindow();
					
					final LatLng center = mapStatus.target;
					// Small moves are ignored, e.g. a 7 m drift from centerLocation returns here;
					// the info window has already been hidden either way.
					if(centerLocation!=null
							&&DistanceUtil.getDistance(centerLocation, center)<10){
						return;
					}
					
					// Trace: pan to A at t=0 and B at t=400 ms; A's runnable at t=1000 finds
					// targetLocation is B and drops A, B's runnable at t=1400 loads around B.
					targetLocation = center;
					//延迟加载附近的药店，地址稳定后才请求
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(isActive){
								if(center!=targetLocation){
									Log.e(logTag, "地址快速变化，舍弃" + center.latitude + "," + center.longitude);
									return;
								}else{
									Log.e(logTag, "地址稳定，采用" + center.latitude + "," + center.longitude);
									// centerLocation is updated before the load because
									// loadNearbyShops reads it both for the request and for its
									// stale check.
									centerLocation = center;
									loadNearbyShops();
								}
							}
						}
					}, refreshDelayMs);
				}
			}
			
			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				//地图状态改变
			}
		});
		
		baiduMap.setOnMarkerClickListener(markerClickListener);
	}
	
	/**
	 * Zoom is 16 for mode 0, 13 for mode 1 and 18 otherwise; modes 0 and 1 then query around the
	 * fix and mode 2 shows the shop.
	 */
	private void locateUser(){
		LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback(){
			
			@Override
			public void onLocated(LatLng latLng,String city,String address) {
				centerLocation = latLng;
				myLocation = latLng;
                cityName = city;
				int zoom = 18;
                if(mapType == 0){
                    zoom = 16;
                }else if(mapType == 1){
                    zoom = 13;
                }
				MapOverlayManager.getInstance().centerMap(baiduMap,latLng,zoom);
				MapOverlayManager.getInstance().enableMyLocation(baiduMap);
				
				if(mapType==0){
	                loadNearbyShops();
                }else if(mapType==1){
                    loadNearbyShops();
                }else if(mapType==2){
                	showSingleShop();
                }
			}
			
			@Override
			public void onError(String error) {
				// Without a fix, modes 0 and 1 issue no initial query; mode 2 still shows its
				// shop, which needs no location.
				makeToast("定位失败");
				if(mapType==2){
					showSingleShop();
				}
			}
		});

	}
	
	/**
	 * Clears and redraws markers from the list for the current mode, passing each item's list
	 * index to addMarker; mode 2 draws its marker in showSingleShop instead.
	 */
	private void refreshShopMarkers(){
		MapOverlayManager.getInstance().clearMarkers();
		if(mapType==0){
			for (int i=0;i<pharmacies.size();i++) {
				ShopInfoBean shop = pharmacies.get(i);
                // Entries with both coordinates below 0.01, e.g. 0.0, 0.0, are skipped as having
                // no usable position.
                if(shop.getLat()<0.01&&shop.getLng()<0.01){
                    continue;
                }
                
				Log.d("xixi","展示药店"+shop.getName()+";"+shop.getLat()+","+shop.getLng());
				LatLng ll = new LatLng(shop.getLat(), shop.getLng());
				// Shops with isAlldayopen equal to 1 get siteIcon; every other value gets
				// pharmacyIcon.
				BitmapDescriptor descriptor = (shop.getIsAlldayopen()==1)?siteIcon:pharmacyIcon;
				MapOverlayManager.getInstance().addMarker(ll, shop.getName(), i, descriptor);
				
			}	
		}else if(mapType==1){
            for (int i=0;i<machines.size();i++) {
            	ShopInfoBean machine = machines.get(i);
                if(machine.getLat()<0.01&&machine.getLng()<0.01){
                    continue;
                }
                
                Log.d("xixi","展示自助机"+machine.getDeviceName()+";"+machine.getLat()+","+machine.getLng());
                LatLng ll = new LatLng(machine.getLat(), machine.getLng());
                MapOverlayManager.getInstance().addMarker(ll, machine.getDeviceName(), i, hospitalIcon);

            }
        }
	}

	/**
	 * Dispatches on the installed map-app count: 0 shows a toast, 1 opens that app directly, and
	 * more shows an action sheet offering Baidu or Gaode navigation.
	 */
	private void navigateTo(final String destName, LatLng destLatLng){
		int mapAppNum = MapAppUtils.getInstalledMapAppCount();
		final double toLat = destLatLng.latitude;
		final double toLng = destLatLng.longitude;
		if(mapAppNum<=0){
			makeToast("请先安装地图");
		}else if(mapAppNum==1){
			MapAppUtils.openInstalledMapNavigation(this, toLat, toLng, destName);
		}else{
			//每次按当前目的地重建选择框
			if(alertView==null || !alertView.isShowing()){
				alertView = new AlertView(null, null, "取消", null,
						new String[]{"使用百度地图导航","使用高德地图导航"}, this, AlertView.Style.ActionSheet,
						new AlertItemClickListener() {
					
					@Override
					public void onItemClick(Object o, int position) {
						switch (position) {
						case 0:
							MapAppUtils.openBaiduNavigation(MapRangeActivity.this, toLat, toLng, destName);
							break;
						case 1:
							MapAppUtils.openGaodeNavigation(MapRangeActivity.this, toLat, toLng, destName);
							break;
						default:
							break;
						}
					}
				});
			}
			if(!alertView.isShowing()){
				alertView.show();
			}
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_my_location:
				// Re-centers on the stored fix while keeping the current zoom.
				float zoom = baiduMap.getMapStatus().zoom;
				if(myLocation!=null){
					MapOverlayManager.getInstance().centerMap(baiduMap,myLocation,zoom);	
				}
				break;
			case R.id.iv_to_list:
				// Posts a TabState for tab 1 with the machine flag through EventBus, then starts
				// MainActivity.
				TabState event = new TabState(1);event.setDrugSellMachine(true);EventBus.getDefault().post(event);
				Intent intent = new Intent(MapRangeActivity.this,MainActivity.class);startActivity(intent);
				break;
			case R.id.traffic:
				MapRangeActivity.this.finish();
				break;
			default:
				break;
			}
			
		}
		
	};
	
	private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			showMarkerInfo(marker);
			
			// Returning true consumes the click after the info window is shown.
			return true;
		}
	};

	/**
	 * A null argument reuses selectedMarker, which lets the last window be rebuilt; single-shop
	 * mode ignores marker taps.
	 */
	private void showMarkerInfo(Marker selected){
		if(mapType==2){
			return;
		}
		
		if(selected!=null){
			selectedMarker = selected;
		}
		
		if(selectedMarker!=null){
	        //创建InfoWindow展示的view
	        View v = getLayoutInflater().inflate(R.layout.infowindow, null);
	        
            LinearLayout layInfo = (LinearLayout) v.findViewById(R.id.llyt_map_pharmacy);
	        TextView tvName = (TextView)v.findViewById(R.id.info);
	        TextView tvAddress = (TextView)v.findViewById(R.id.infowin);
	        ImageView ivGuide = (ImageView)v.findViewById(R.id.image_address_lv);
            ImageView ivLogo = (ImageView)v.findViewById(R.id.imae_info);
	        
	        if(mapType==0){
	        	for(int i=0;i<pharmacies.size();i++){
	        		// The match is by title, so with duplicate names the first list entry wins;
	        		// with no match the window shows the layout without data.
	        		if(pharmacies.get(i).getName().equals(selectedMarker.getTitle())){
		        		CachedImageLoader.getInstance().displayImage(pharmacies.get(i).getLogoImg(),ivLogo, ImageOptions.noShopLogoOptions());
		        		tvName.setText(pharmacies.get(i).getName());
		        		shopAddress = pharmacies.get(i).getShopAddress();
		        		tvAddress.setText(shopAddress);
                        // The id is copied into a final local so the click handler keeps this shop
                        // even after the list is replaced.
                        final long shopId = pharmacies.get(i).getDrugstoreInfoId();
                        layInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("shopInfo", shopId);
                                intent.setClass(mContext, ShopDetailActivity.class);
                                startActivity(intent);
                            }
                        });
		        		ivGuide.setImageResource(R.drawable.iocn_daohang_lv);
		        		ivGuide.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Reads shopAddress and the selected marker at click time, not
								// when the window was built.
								navigateTo(shopAddress,selectedMarker.getPosition());
							}
						});	
		        		break;
	        		}
	        	}
	        }else if(mapType==1){
	        	for(int i=0;i<machines.size();i++){
	        		final ShopInfoBean machine = machines.get(i);
	        		// Entries with no device name are skipped rather than compared.
	        		if(machine!=null
	        				&&machine.getDeviceName()!=null
	        				&& machine.getDeviceName().equals(selectedMarker.getTitle())){
		        		tvName.setText(machine.getDeviceName());
		        		CachedImageLoader.getInstance().displayImage(machine.getLogoImg(),ivLogo, ImageOptions.sellMachineOptions());
		        		shopAddress = machine.getShopAddress();
		        		tvAddress.setText(machine.getShopAddress());
		        		layInfo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								SellMachineDetailActivity.enterActivity(mContext, machine);
							}
						});
		        		ivGuide.setImageResource(R.drawable.icon_guide_blue);
		        		ivGuide.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								navigateTo(shopAddress,selectedMarker.getPosition());
							}
						});	
		        		break;
	        		}
	        	}
	        }
	
	        // The window sits 80 px above the marker point; showSingleShop uses 100 px.
	        LatLng ll = selectedMarker.getPosition();
	    	//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
			InfoWindow infoWindow = new InfoWindow(v, ll, -80);
		    //显示InfoWindow
			baiduMap.showInfoWindow(infoWindow);
		}
	}
	
	/**
	 * Does nothing when no shop was passed; otherwise centers the map on the shop at zoom 18, sets
	 * the my-location icon, adds one marker and opens its info window.
	 */
	private void showSingleShop(){
		if(shop!=null){
			//创建InfoWindow展示的view
	        View v = getLayoutInflater().inflate(R.layout.infowindow, null);
	        LinearLayout layInfo = (LinearLayout) v.findViewById(R.id.llyt_map_pharmacy);
	        TextView tvName = (TextView)v.findViewById(R.id.info);
	        TextView tvAddress = (TextView)v.findViewById(R.id.infowin);
	        ImageView ivGuide = (ImageView)v.findViewById(R.id.image_address_lv);
            ImageView ivLogo = (ImageView)v.findViewById(R.id.imae_info);
	        
	        tvName.setText(shop.getName());
	        CachedImageLoader.getInstance().displayImage(shop.getLogoImg(),ivLogo, ImageOptions.noShopLogoOptions());
			shopAddress = shop.getShopAddress();
			tvAddress.setText(shopAddress);
			layInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("shopInfo", shop.getDrugstoreInfoId());
					intent.setClass(mContext, ShopDetailActivity.class);
					startActivity(intent);
				}
			});
			ivGuide.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					navigateTo(shopAddress,new LatLng(shop.getLat(),shop.getLng()));				
				}
			});	
			
			LatLng shopLatLng = new LatLng(shop.getLat(),shop.getLng());
			
			// Re-fetches the map and reapplies the 15–19 zoom clamp before moving to the shop.
			mapView = (MapView) findViewById(R.id.bmapView);
			baiduMap = mapView.getMap();
			baiduMap.setMaxAndMinZoomLevel(15, 19);
			MapStatus mapStatus = new MapStatus.Builder()
			 	.target(shopLatLng)
			    .zoom(18)
			    .build();
			MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
			baiduMap.setMapStatus(statusUpdate);
			
			Bitmap temp = BitmapFactory.decodeResource(EgoDrugApplication.getInstance().getResources(), R.drawable.map_mylocation);
			// The my-location icon is scaled to 22×22 px, and the decoded source bitmap is
			// recycled after scaling.
			Bitmap bitmap = Bitmap.createScaledBitmap(temp, 22, 22, true);
			BitmapDescriptor marker = BitmapDescriptorFactory.fromBitmap(bitmap);
			baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, marker));
			temp.recycle();
			
			BitmapDescriptor descriptor = (shop.getIsAlldayopen()==1)?siteIcon:pharmacyIcon;
			// The single shop's marker uses index 0, with the same all-day icon rule as
			// refreshShopMarkers.
			MapOverlayManager.getInstance().addMarker(shopLatLng,shop.getName(),0, descriptor);
			
			//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
			InfoWindow infoWindow = new InfoWindow(v,shopLatLng,-100);
			//显示InfoWindow
			baiduMap.showInfoWindow(infoWindow);
		}
	}
	
	@Override
	public void onDestroy() {
        // Cleared first so pending debounce runnables and late network responses become no-ops.
        isActive = false;
		LocationHelper.getInstance().clearCallbacks();
		mapView.onDestroy();
		super.onDestroy();
		if (pharmacyIcon != null) {
			pharmacyIcon.recycle();
		}
		if (siteIcon!= null) {
			siteIcon.recycle();
		}
		if (hospitalIcon!= null) {
            hospitalIcon.recycle();
        }
		
	}
	
	/**
	 * Created as a field on the thread that builds the activity; it runs the debounce delays and
	 * posts marker redraws.
	 */
	private Handler handler = new Handler(){
		
	};

    /**
     * Requires centerLocation to be non-null; it is copied into thisLatLng so a response can tell
     * whether the center moved while the request was in flight.
     */
    private void loadNearbyShops() {
    	final LatLng thisLatLng = new LatLng(centerLocation.latitude,centerLocation.longitude);
    	
        if(mapType == 0){
            Map<String, Object> inMap = new HashMap<>();
            inMap.put("lat", centerLocation.latitude);
            inMap.put("lng", centerLocation.longitude);
            inMap.put("huntRange", searchRadius);
            inMap.put("page", 1);
            inMap.put("limit", pageSize);
            
            ShopApi.huntShopsNear(inMap, new JsonResponseCallback(this) {
				
				@Override
				public void onSuccess(ResponseEntity response) {
					if(isActive){
						if (response.getReturnCode() == 1){
							// A stale response is dropped: if centerLocation moved more than 5 m
							// since the request, e.g. after a newer pan, the newer query's result
							// will be used instead.
							if(DistanceUtil.getDistance(thisLatLng,centerLocation)>5){
								return;
							}
							
	                        List<ShopInfoBean> tempList = (List<ShopInfoBean>) response.getList();
	                        if (tempList == null) {
	                            tempList = new ArrayList<ShopInfoBean>();
	                        }
	                       
	                        Log.d("xixi","附近药店网络获取"+tempList.size());
	                        // An empty or null list keeps the previous markers instead of clearing
	                        // the map.
	                        if (tempList.size() > 0) {
								pharmacies.clear();
	                            pharmacies.addAll(tempList);

	                            // The redraw is posted to the handler, and the info window is
	                            // hidden because its marker may no longer exist.
	                            handler.post(new Runnable() {
									
									@Override
									public void run() {
										refreshShopMarkers();
		        	                    baiduMap.hideInfoWindow();
									}
								});
	                           
	                        }
						}
					}
				}
				
				@Override
				public void onError(VolleyError error) {
				}
			}, true);
        }else if(mapType == 1){
        	Map<String, Object> inMap = new HashMap<>();
        	inMap.put("lat", centerLocation.latitude);
        	inMap.put("lng", centerLocation.longitude);
        	// The machine query is scoped by the located city name instead of a radius; cityName
        	// stays null when location failed.
        	inMap.put("cityName", cityName);
        	inMap.put("page", 1);
        	inMap.put("limit", pageSize);
            
            ShopApi.huntDeviceNear(inMap, new JsonResponseCallback(this) {
				
				@Override
				public void onSuccess(ResponseEntity response) {
					if(isActive){
						if (response.getReturnCode() == 1
								){
							// Same 5 m stale-response rule as the pharmacy query.
							if(DistanceUtil.getDistance(thisLatLng,centerLocation)>5){
								return;
							}
							
	                        List<ShopInfoBean> tempList = (List<ShopInfoBean>) response.getList();
	                        if (tempList == null) {
	                            tempList = new ArrayList<ShopInfoBean>();
	                        }
	                        
	                        Log.d("xixi","附近自助机网络获取"+tempList.size());
	                        // As with pharmacies, an empty result leaves the machine markers
	                        // untouched.
	                        if (tempList.size() > 0) {
	                        	machines.clear();
		                        machines.addAll(tempList);

		                        handler.post(new Runnable() {
									
									@Override
									public void run() {
										refreshShopMarkers();
		        	                    baiduMap.hideInfoWindow();
									}
								});
	                        }
						}
					}
				}
				
				@Override
				public void onError(VolleyError error) {
				}
			}, true);
        }
    }//end loadNearbyShops

}
