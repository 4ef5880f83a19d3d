/*
 * Lists the medicines of one category near the user's current position, twenty per page with
 * endless scrolling. Every page load first requests a fresh location, then sends the category id,
 * coordinates, city name and page number to the search request, and responseListener merges the
 * reply into the medicines list that the adapter displays. pageNo is advanced before a load-more
 * and stepped back when that load fails, so the next scroll asks again for the same page. Tapping
 * a row opens a shop-selection screen when shops stock the medicine, or the medicine detail page
 * otherwise.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineTypeModel;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.search.adapter.MedicineSearchAdapter;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类药品信息
 */
public class MedicineTypeDetailActivity extends BaseActivity {
    /**
     * Category passed in by enterActivity under the "type" extra; its id filters the search and
     * its name becomes the title.
     */
    private MedicineTypeModel type;
    private LatLng location;
    private String city;
    private ProgressLayout progressLayout;
    private View emptyView;
    private EndlessListView dataListView;
    private MedicineSearchAdapter adapter;
    private List<MedicineInfoBean> medicines = new ArrayList<>();
    /**
     * One-based number of the page being requested; retry resets it to 1.
     */
    private int pageNo = 1;
    private final int pageSize = 20;

    public static void enterActivity(Context context, MedicineTypeModel type){
        Intent intent = new Intent(context, MedicineTypeDetailActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_type_detail);

        // Without a category extra the layout is shown, but no views are wired and nothing loads.
        if (parseIntent()){
            initViews();
            setListeners();
            loadPage();
        }
    }

    /**
     * 处理传入Intent
     * @return true表示解析成功
     */
    private boolean parseIntent(){
        type = (MedicineTypeModel) getIntent().getSerializableExtra("type");
        return type != null;
    }

    /**
     * 初始化基本View
     */
    private void initViews(){
        showModuleTitle(type.getMedicineClassName());

        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
        emptyView = findViewById(R.id.lay_empty);
        dataListView = (EndlessListView) findViewById(R.id.lv_data);
        adapter = new MedicineSearchAdapter(this, medicines, null);
        adapter.setMode(100);
        adapter.setShowShopNum(true);
        adapter.setShowPrice(false);
        dataListView.setAdapter(adapter);
    }

    /**
     * 给View设置相关监听器
     */
    private void setListeners(){
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry restarts from the first page, which also makes the reply replace the list
                // rather than append to it.
                pageNo = 1;
                loadPage();
            }
        });

        dataListView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before loading; each failure path undoes this so the same page is
                // requested again on the next scroll.
                pageNo ++;
                loadPage();
            }
        });

        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MedicineInfoBean info = medicines.get(position);
                if (info != null) {
                    // A positive count of shops carrying the medicine leads to the shop picker
                    // with the whole record; zero or less opens the detail page by medicine id.
                    int shopNum = info.getShopAddedNums();
                    if (shopNum > 0) {
                        MedicineSearchSelectShopActivity.enterActivity(MedicineTypeDetailActivity.this, info);
                    } else {
                        ShopMedicineDetailActivity.enterActivity(MedicineTypeDetailActivity.this, info.getMedicineId().longValue());
                    }
                }
            }
        });
    }

    /**
     * 页面初始化
     */
    private void loadPage(){
        // Each page load, later pages included, asks for the location again, so results follow the
        // latest position and city.
        locate();
    }

    /**
     * 定位
     */
    private void locate(){
        progressLayout.showProgress();
        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(LatLng latLng, String mCity, String address) {
                location = latLng;
                city = mCity;
                requestMedicines();
            }

            @Override
            public void onError(String msg) {
                makeToast("定位失败");
                // On location failure a load-more is rolled back, the footer's loading state ends
                // and the progress layout returns to content instead of the error view, even on
                // the first page.
                if (pageNo > 1) {
                    pageNo--;
                }
                dataListView.onLoadMoreComplete();
                progressLayout.showContent();
            }
        });
    }

    /**
     * 加载药品列表
     */
    private void requestMedicines(){
        Map map = new HashMap<>();
        // Category id, coordinates and city from the last fix, one-based page and page size make
        // up the search parameters.
        map.put("medicineClassId", type.getMedicineClassId());
        map.put("lat", location.latitude);
        map.put("lng", location.longitude);
        map.put("page", pageNo);
        map.put("limit", pageSize);
        map.put("cityName", city);

        MedicineRequests.searchMedicines(map, responseListener, true);
    }

    /**
     * Shared by every page request; it reads pageNo when the reply arrives to decide between
     * replacing and appending.
     */
    private JsonResponseCallback responseListener = new JsonResponseCallback(this) {
        @Override
        public void onSuccess(ResponseEntity response) {
            progressLayout.showContent();
            dataListView.setFooterVisible(true);
            dataListView.onLoadMoreComplete();
            if (response.isSuccess()) {
                List<MedicineInfoBean> drugList = (List<MedicineInfoBean>) response.getList();
                // Page 1 replaces the list and later pages append. Example: pages 1 and 2
                // returning 20 items each give 40 rows; a retry then clears them before adding the
                // new first page.
                if (pageNo <= 1) {
                    medicines.clear();
                }
                medicines.addAll(drugList);

                // A short page marks the end: 20 items keep load-more on, 13 items turn it off.
                if (drugList.size() < pageSize) {
                    dataListView.setCanLoadMore(false);
                } else {
                    dataListView.setCanLoadMore(true);
                }
                adapter.notifyDataSetChanged();

                if (medicines.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                String toastInfo = "获取药品分类列表失败，请重试";
                if (!StringUtil2.isEmpty(response.getMessage())){
                    toastInfo = response.getMessage();
                }
                makeToast(toastInfo);
                // A failed first page shows the error view with retry; a failed later page rolls
                // pageNo back and keeps the rows already shown.
                if (pageNo == 1) {
                    progressLayout.showError();
                } else {
                    pageNo--;
                    progressLayout.showContent();
                }
            }

            // The load-more footer is hidden whenever nothing is listed, whatever the outcome.
            if(medicines.size()<=0){
                dataListView.setFooterVisible(false);
            }
        }

        @Override
        public void onError(VolleyError error) {
            super.onError(error);
            dataListView.onLoadMoreComplete();

            if (pageNo == 1) {
                progressLayout.showError();
            } else {
                pageNo--;
                progressLayout.showContent();
            }

            if(medicines.size()<=0){
                dataListView.setFooterVisible(false);
            }
        }
    };
}
