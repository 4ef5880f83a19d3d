/*
 * Shows one medicine's details with two tabs of nearby places that offer it: index 0
 * (ShopStockFragment) for shops and index 1 (MedicineStoreFragment) for sell machines. The
 * medicine comes from the launching intent; loadShops fills in its details, gets the user's
 * location, then sends two independent requests with the coordinates, city and medicine id. Each
 * callback hands its list to its fragment by list index and switches progressLayout on its own, so
 * whichever response arrives last sets the final state. Retry repeats the location and both
 * requests.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.viewpager.NoScrollViewPager;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.SellMachineRequests;
import com.fenbetor.egodrug.purchaser.api.ShopApi;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.MedicinePagerAdapter;
import com.fenbetor.egodrug.purchaser.module.medicine.cart.MedicineStoreFragment;
import com.fenbetor.egodrug.purchaser.module.medicine.cart.ShopStockFragment;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;
import com.fenbetor.egodrug.purchaser.widget.tabview.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择门店/商品的页面
 *
 */
public class MedicineSearchSelectShopActivity extends BaseActivity {

    /** 药品名         */
    private TextView medicineNameText;
    /** 图片          */
    private ImageView medicineImage;
    /** 生产厂家       */
    private TextView manufacturerText;
    /** 规格信息       */
    private TextView specificationText;

    /** 选项卡         */
    private PagerSlidingTabStrip tabStrip;
    /** 选项卡对应的View */
    private NoScrollViewPager viewPager;

    /**
     * Shared by both fetches; each switches it on its own result.
     */
    private ProgressLayout progressLayout;

    private MedicineInfoBean medicine;

    /**
     * Set by the location callback before either fetch runs; both requests read these two fields.
     */
    private LatLng location;
    private String cityName;

    private List<ShopInfoBean> shops = new ArrayList<ShopInfoBean>();
    /**
     * The list index is the contract the fetch callbacks rely on: 0 is ShopStockFragment and 1 is
     * MedicineStoreFragment.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public static void enterActivity(Context context, MedicineInfoBean medicine) {

        // The page opens only for a medicine with a positive id; otherwise the call does nothing.
        if (medicine != null && medicine.getMedicineId() != null && medicine.getMedicineId() > 0) {
            Intent intent = new Intent(context, MedicineSearchSelectShopActivity.class);
            /** 传递 药品信息 */
            intent.putExtra("medicine", medicine);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_search_select_shop);

        // Must run before loadShops, which shows the medicine and sends its id in both requests.
        loadMedicineExtra();

        initViews();
        bindListeners();

        loadShops(false);
    }

    private void loadMedicineExtra() {
        medicine = (MedicineInfoBean) getIntent().getSerializableExtra("medicine");
    }

    private void initViews() {
        showModuleTitle("");

        medicineImage = (ImageView)findViewById(R.id.iv_medicine);

        medicineNameText = (TextView)findViewById(R.id.tv_medicine_name);
        manufacturerText = (TextView)findViewById(R.id.tv_manufacturer);
        specificationText = (TextView)findViewById(R.id.tv_specification);

        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        viewPager = (NoScrollViewPager)findViewById(R.id.pager);

        // 加载选项卡对应的页面
        ShopStockFragment shopFragment = new ShopStockFragment();
        // Added first so it sits at index 0, which fetchNearbyShops casts back to
        // ShopStockFragment; reordering breaks that cast.
        fragments.add(shopFragment);

        MedicineStoreFragment syjFragment = new MedicineStoreFragment();
        fragments.add(syjFragment);

        // One title for each of the two fragments, in the same order.
        String[] titles = {"","" };

        viewPager.setAdapter(new MedicinePagerAdapter(getSupportFragmentManager(), fragments, titles));

        tabStrip.setViewPager(viewPager);

        // Swiping between pages is turned off, so pages change only through the tab strip.
        viewPager.setNoScroll(true);

        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
    }

    private void bindListeners() {
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadShops(false);
            }
        });
    }

    private void loadShops(boolean isRefresh) {
        showMedicineInfo();

        // When isRefresh is false the full progress view is shown; every shown caller passes
        // false.
        if (!isRefresh) progressLayout.showProgress();

        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(LatLng latLng, String city, String address) {
                location = latLng;
                cityName = city;

                // Both requests start at once and neither waits for the other.
                fetchNearbyShops();
                fetchStockShops();
            }

            @Override
            public void onError(String msg) {
                makeToast("");

                progressLayout.showError();
            }
        });
    }

    private void showMedicineInfo() {
        if (medicine != null) {
            CachedImageLoader.getInstance().displayImage(medicine.getImgUrl(), medicineImage, ImageOptions.loadingOptions());
            medicineNameText.setText(medicine.getMedicineName());
            manufacturerText.setText(medicine.getManufacturer());
            specificationText.setText(medicine.getSpecification());
        }
    }

    private void fetchNearbyShops() {
        // 查找附近的门店列表
        Map<String, Object> inMap = new HashMap<String, Object>();
        // These reads need a non-null location and medicine; the location is set just before the
        // call, and enterActivity only launches with a medicine.
        inMap.put("lat", location.latitude);
        inMap.put("lng", location.longitude);
        inMap.put("medicineId", medicine.getMedicineId());
        inMap.put("cityName", cityName);
        ShopApi.findNearbyShops(inMap, new JsonResponseCallback(MedicineSearchSelectShopActivity.this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    // A missing list becomes an empty one, so the fragment is always handed a
                    // non-null list.
                    List<ShopInfoBean> tempList = (List<ShopInfoBean>) response.getData();
                    if (tempList == null) {
                        tempList = new ArrayList<ShopInfoBean>();
                    }

                    ((ShopStockFragment)fragments.get(0)).setShops(tempList);

                    progressLayout.showContent();
                } else {
                    if (!StringUtil2.isEmpty(response.getMessage())) {
                        makeToast(response.getMessage());
                    }

                    progressLayout.showError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);

                progressLayout.showError();
            }
        }, true);
    }

    private void fetchStockShops() {
        // 查找附近的有售机的门店列表
        Map<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("lat", location.latitude);
        inMap.put("lng", location.longitude);
        inMap.put("medicineId", medicine.getMedicineId());
        inMap.put("cityName", cityName);
        SellMachineRequests.findNearbySellMachines(inMap, new JsonResponseCallback(mContext) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    List<ShopInfoBean> tempList = (List<ShopInfoBean>) response.getData();
                    if (tempList == null) {
                        tempList = new ArrayList<ShopInfoBean>();
                    }

                    // setMedicine is called before setShops, so the fragment has the medicine and
                    // location when it gets its list.
                    MedicineStoreFragment fragment = (MedicineStoreFragment) fragments.get(1);
                    fragment.setMedicine(medicine, location);
                    fragment.setShops(tempList);

                    progressLayout.showContent();
                } else {
                    if (!StringUtil2.isEmpty(response.getMessage())) {
                        makeToast(response.getMessage());
                    }

                    progressLayout.showError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // After the base callback handles the Volley error, the page switches to its error
                // state.
                super.onError(error);

                progressLayout.showError();
            }
        });
    }
}
