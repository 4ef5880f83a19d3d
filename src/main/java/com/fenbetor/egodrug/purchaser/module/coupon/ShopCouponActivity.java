/*
 * Lists one drugstore's coupons and lets a logged-in user claim them. The activity is started
 * through enterActivity with a drugstore id, and without a positive id it closes at once. Loading
 * takes two steps: the shop detail is fetched and cached in shopInfo, which also goes to the
 * adapter for the logo and name. The coupon list is then fetched and reordered so claimable
 * coupons come first. A successful claim triggers pull-to-refresh, which reloads only the coupons
 * because shopInfo is already set.
 */
package com.fenbetor.egodrug.purchaser.module.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ShopApi;
import com.fenbetor.egodrug.purchaser.api.ShopCouponApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.ShopCouponModel;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 领取药店优惠券
 */
public class ShopCouponActivity extends BaseActivity {

    /**
     * Stores the id as a long extra under drugStoreInfoId, which checkArguments reads back with a
     * default of 0.
     */
    public static void enterActivity(Context context, long drugStoreInfoId) {
        Intent intent = new Intent(context, ShopCouponActivity.class);
        intent.putExtra("drugStoreInfoId", drugStoreInfoId);
        context.startActivity(intent);
    }

    private ProgressLayout progressLayout;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private List<ShopCouponModel> coupons = new ArrayList<>();
    private CouponAdapter adapter;
    private View emptyView;

    private long drugStoreInfoId;
    private ShopInfoBean shopInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_coupon);

        // When the id is invalid, checkArguments has already called finish, so no views are bound
        // and nothing is loaded.
        if (checkArguments()) {
            initViews();
            setListeners();
            loadData();
        }
    }

    /**
     * Returns true only for an id above 0; a missing extra reads as 0 and takes the
     * toast-and-finish path.
     */
    private boolean checkArguments() {
        boolean rtn = false;

        drugStoreInfoId = getIntent().getLongExtra("drugStoreInfoId", 0);
        if (drugStoreInfoId > 0) rtn = true;
        else {
            makeToast("数据有误");
            finish();
        }

        return rtn;
    }

    private void initViews() {
        showModuleTitle("领取店铺优惠券");

        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.lay_ptr);

        listView = (ListView) findViewById(R.id.lv_coupon);
        adapter = new CouponAdapter(this, coupons, CouponAdapter.TYPE_SHOP_COUPON);
        listView.setAdapter(adapter);

        emptyView = findViewById(R.id.lay_empty);
    }

    private void setListeners() {
        // 点击后重新请求数据
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                progressLayout.showProgress();
                loadShopInfo();
            }
        });

        // 下拉刷新
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadShopInfo();
            }
        });

        // 领取优惠券
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The login check comes first; a user who is not logged in is sent to
                // LoginActivity before any coupon is looked at.
                if (!EgoDrugApplication.getInstance().isLogined()) {
                    makeToast("请先登录");
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    ShopCouponModel data = coupons.get(position);
                    if (data != null) {
                        // Only promotion status 1 can be claimed, the same status bindShopCoupon
                        // draws as active.
                        if (data.getPromotionStatusCode() != 1) {
                            makeToast("优惠券已失效");
                        } else {
                            receiveCoupon(data.getShopPromotionVoucherId());
                        }
                    }
                }
            }
        });

        // 【处理PTR与LISTVIEW的滑动冲突】
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                // Pull-to-refresh may start only when the list sits at its very top, meaning the
                // list has no rows, or the first item is showing and its top edge is at 0. The
                // negated flag is what gets passed on.
                if (firstVisibleItem == 0) {
                    final View topChildView = ShopCouponActivity.this.listView.getChildAt(0);
                    enable = topChildView == null || topChildView.getTop() == 0;
                }
                refreshLayout.setPullDisabled(!enable);
            }
        });
        // 【处理PTR与LISTVIEW的滑动冲突】
    }

    /**
     * Used only for the first load; retry and pull-to-refresh call loadShopInfo directly.
     */
    private void loadData() {
        progressLayout.showProgress();
        loadShopInfo();
    }

    /**
     * Once a non-null shopInfo is stored, later retries and refreshes go straight to loadCoupons.
     * A failed detail reply leaves it null, so the next retry fetches the detail again.
     */
    private void loadShopInfo() {
        if (shopInfo != null) loadCoupons();
        else {
            Map<String, Object> map = new HashMap<>();
            map.put("drugstoreInfoId", drugStoreInfoId);
            ShopApi.getShopDetail(map, new JsonResponseCallback(this) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    // Success here is judged by a returnCode of 1, while the coupon calls use
                    // isSuccess.
                    if (response.getReturnCode() == 1) {
                        shopInfo = (ShopInfoBean) response.getEntity();
                        // Set before loadCoupons so the rows drawn from the coupon reply already
                        // have the shop's logo and name.
                        adapter.setShopInfo(shopInfo);
                        loadCoupons();
                    } else {
                        String msg = "获取药店优惠券失败，请重试";
                        if (!StringUtil2.isEmpty(response.getMessage()))
                            msg = response.getMessage();
                        makeToast(msg);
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
    }

    private void loadCoupons() {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("drugstoreInfoId", drugStoreInfoId);
        ShopCouponApi.findShopCoupons(inMap, new JsonResponseCallback(mContext) {
            @Override
            public void onSuccess(ResponseEntity response) {
                refreshLayout.refreshComplete();

                if (response.isSuccess()) {
                    List<ShopCouponModel> tempList = (List<ShopCouponModel>) response.getEntity();
                    if (tempList == null) tempList = new ArrayList<>();

                    // 根据能否领取，进行排序
                    int size = tempList.size();
                    List<ShopCouponModel> workList = new ArrayList<>();
                    List<ShopCouponModel> noWorkList = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        ShopCouponModel data = tempList.get(i);
                        if (data.getUserCanReceive() != 2) workList.add(data);
                        else noWorkList.add(data);
                    }
                    // Refilled in place because the adapter holds this same list.
                    coupons.clear();
                    coupons.addAll(workList);
                    coupons.addAll(noWorkList);

                    if (coupons.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }

                    progressLayout.showContent();
                } else {
                    if (StringUtil2.isEmpty(response.getMessage()))
                        makeToast("获取药店优惠券失败，请重试");
                    else makeToast(response.getMessage());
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

    private void receiveCoupon(long couponId) {
        Map<String, Object> inMap = new HashMap<>();
        // The drugstore id comes from the loaded shop detail; coupons are only requested after
        // shopInfo is set, so it is present whenever a row can be tapped.
        inMap.put("drugstoreInfoId", shopInfo.getDrugstoreInfoId());
        inMap.put("shopPromotionVoucherId", couponId);

        ShopCouponApi.receiveVoucher(inMap, new JsonResponseCallback(mContext) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    makeToast("领取成功");
                    // autoRefresh runs the pull-to-refresh handler, which reloads the coupons so
                    // their claim states come fresh from the server.
                    refreshLayout.autoRefresh();
                } else {
                    // The server's message replaces this default text when it is not empty.
                    String msg = "领取优惠券失败，请重试";
                    if (!StringUtil2.isEmpty(response.getMessage()))
                        msg = response.getMessage();
                    makeToast(msg);
                }
            }
        });
    }
}
