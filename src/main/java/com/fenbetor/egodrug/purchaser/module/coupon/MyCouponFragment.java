/*
 * Shows the user's coupons in a pull-to-refresh list, using CouponAdapter in its my-coupon mode
 * over a list this fragment owns. The view tree is inflated and wired once, then reused across
 * onCreateView calls. Each load asks ShopCouponApi for coupons filtered by status codes chosen
 * from the isEffective argument. It then refills the shared list in place and switches
 * ProgressLayout to content or error. Tapping a coupon opens its drugstore.
 */
package com.fenbetor.egodrug.purchaser.module.coupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ShopCouponApi;
import com.fenbetor.egodrug.purchaser.model.ShopCouponModel;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券列表
 */
public class MyCouponFragment extends BaseFragment {

    private ProgressLayout progressLayout;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    /**
     * Handed to the adapter and only ever cleared and refilled, never replaced, so the adapter
     * keeps seeing the same instance.
     */
    private List<ShopCouponModel> coupons = new ArrayList<>();
    private CouponAdapter adapter;
    private View emptyView;

    /**
     * Comes from the isEffective argument and is false when there are no arguments or the key is
     * absent; it chooses the status codes that loadCoupons sends.
     */
    private boolean effective;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView outlives the view; on later calls the cached tree is detached from its old
        // parent, because Android throws when adding a view that still has one, and setup does not
        // run again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_my_coupon, container, false);
            setUpContent();
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        }
        return contentView;
    }

    /**
     * The order matters: arguments are read before the first request, views are bound before
     * listeners use them, and listeners are set before any reply can arrive.
     */
    private void setUpContent() {
        readArguments();
        bindViews();
        bindListeners();
        loadInitialData();
    }

    private void readArguments() {
        if (getArguments() != null) {
            effective = getArguments().getBoolean("isEffective", false);
        }
    }

    private void bindViews() {
        progressLayout = (ProgressLayout) contentView.findViewById(R.id.lay_progress);

        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.lay_ptr);

        listView = (ListView) contentView.findViewById(R.id.lv_coupon);
        adapter = new CouponAdapter(activity, coupons, CouponAdapter.TYPE_MY_COUPON);
        listView.setAdapter(adapter);

        emptyView = contentView.findViewById(R.id.lay_empty);
    }

    private void bindListeners() {
        // 点击后重新请求数据
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                progressLayout.showProgress();
                loadCoupons();
            }
        });

        // 下拉刷新
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCoupons();
            }
        });

        // 进入对应药店
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto coupons because the list has no header rows; a
                // drugstore id of 0 or less opens nothing.
                ShopCouponModel data = coupons.get(position);
                if (data != null) {
                    if (data.getDrugstoreInfoId() > 0) {
                        ShopDetailActivity.actionStart(activity, data.getDrugstoreInfoId());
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
                // Same top-of-list rule as the shop coupon screen: pull-to-refresh may start only
                // when the first item's top edge is at 0, or when the list has no rows.
                if (firstVisibleItem == 0) {
                    final View topChildView = MyCouponFragment.this.listView.getChildAt(0);
                    enable = topChildView == null || topChildView.getTop() == 0;
                }
                refreshLayout.setPullDisabled(!enable);
            }
        });
        // 【处理PTR与LISTVIEW的滑动冲突】
    }

    /**
     * Only the first load shows the full-screen progress state; pull-to-refresh reloads keep the
     * current rows on screen.
     */
    private void loadInitialData() {
        progressLayout.showProgress();
        loadCoupons();
    }

    private void loadCoupons() {
        Map<String, Object> inParam = new HashMap<>();
        List<Integer> statusCodes = new ArrayList<>();
        // true asks only for status code 0, and false asks for 1 and 2, the same codes
        // bindMyCoupon draws as a text label or as icons.
        if (effective) statusCodes.add(0);
        else {
            statusCodes.add(1);
            statusCodes.add(2);
        }
        inParam.put("statusCodeArr", statusCodes);
        inParam.put("orderFee", 0);

        ShopCouponApi.findVouchers(inParam, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // Collapses the refresh header on any server reply, before checking whether it
                // succeeded.
                refreshLayout.refreshComplete();

                if (response.isSuccess()) {
                    List<ShopCouponModel> tempList = (List<ShopCouponModel>) response.getEntity();
                    // A null entity is treated as an empty list, which shows the empty view.
                    if (tempList == null) tempList = new ArrayList<>();

                    coupons.clear();
                    coupons.addAll(tempList);

                    if (coupons.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }

                    progressLayout.showContent();
                } else {
                    // The server's message is preferred; the fixed text is used only when that
                    // message is empty.
                    if (StringUtil2.isEmpty(response.getMessage()))
                        showToast("获取我的优惠券失败，请重试");
                    else showToast(response.getMessage());
                    progressLayout.showError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Switches to the error state, whose retry listener shows progress and requests
                // again.
                progressLayout.showError();
            }
        }, true);
    }
}
