/*
 * Loads the unused coupons for one shop and order amount, then lets one be chosen. Both values
 * come from the starting Intent and are read again on every load, so retries send the same query.
 * A ProgressLayout shows loading, content, empty or error, and its retry action runs the same
 * load. The choice goes back through EventBus instead of an activity result, so the screen that
 * opened this one must be registered for the event to receive it.
 */
package com.fenbetor.egodrug.purchaser.module.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ShopCouponApi;
import com.fenbetor.egodrug.purchaser.model.ShopCouponModel;
import com.fenbetor.egodrug.purchaser.state.EventMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择下单优惠券: the user's unused coupons of one shop for an order fee. Choosing a usable one
 * posts EVENT_SELECT_ORDER_COUPON with it and closes the screen.
 */
public class OrderCouponActivity extends BaseActivity {

    /**
     * The id is boxed, so a null id reaches the query as 0 through getLongExtra's default.
     */
    public static void enterActivity(Activity activity, Long drugstoreInfoId, float orderFee) {
        Intent intent = new Intent(activity, OrderCouponActivity.class);
        intent.putExtra("drugstoreInfoId", drugstoreInfoId);
        intent.putExtra("orderFee", orderFee);
        activity.startActivity(intent);
    }

    private ProgressLayout progressLayout;
    private List<ShopCouponModel> coupons = new ArrayList<>();
    /**
     * Built over the coupons list itself, so loads refill that same list and only need
     * notifyDataSetChanged.
     */
    private CouponAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_coupon);
        showModuleTitle("选择优惠券");

        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
        ListView listView = (ListView) findViewById(R.id.lv_coupon);
        adapter = new CouponAdapter(this, coupons, CouponAdapter.TYPE_VALID_COUPON);
        listView.setAdapter(adapter);

        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadCoupons();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopCouponModel data = coupons.get(position);
                // Anything but 1 is refused with a toast (the coupon cannot be used), and the
                // screen stays open for another choice.
                if (data.getIsValid() != 1) {
                    makeToast("该优惠券不可使用");
                    return;
                }
                EventMessage<ShopCouponModel> event = new EventMessage<>();
                event.setEventType("EVENT_SELECT_ORDER_COUPON");
                event.setMessage(data);
                EventBus.getDefault().post(event);
                finish();
            }
        });
        loadCoupons();
    }

    /**
     * Same query as the order screen's coupon count: status 0 vouchers for this shop and fee.
     */
    private void loadCoupons() {
        progressLayout.showProgress();
        Map<String, Object> inParam = new HashMap<>();
        List<Integer> statusCodes = new ArrayList<>();
        // Status 0 only, the unused coupons; whether each one can pay for this order is left to
        // its isValid flag.
        statusCodes.add(0);
        inParam.put("statusCodeArr", statusCodes);
        inParam.put("orderFee", getIntent().getFloatExtra("orderFee", 0));
        inParam.put("drugstoreInfoId", getIntent().getLongExtra("drugstoreInfoId", 0));

        ShopCouponApi.findVouchers(inParam, new JsonResponseCallback(mContext) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    List<ShopCouponModel> tempList = (List<ShopCouponModel>) response.getEntity();
                    // Cleared only on success, so a failed reload keeps the earlier rows behind
                    // the error view.
                    coupons.clear();
                    if (tempList != null) coupons.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    // An empty or null entity shows the empty state, not an error.
                    if (coupons.size() > 0) progressLayout.showContent();
                    else progressLayout.showEmpty();
                } else {
                    // The server's message is preferred; only when it is empty does the fixed text
                    // (failed to get usable coupons, please retry) appear.
                    if (StringUtil2.isEmpty(response.getMessage())) makeToast("获取可用优惠券失败，请重试");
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
}
