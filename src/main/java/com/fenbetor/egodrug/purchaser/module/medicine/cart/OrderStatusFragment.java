package com.fenbetor.egodrug.purchaser.module.medicine.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.model.OrderStatus;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单状态: the status history of the order whose id is in OrderDetailActivity, one row per
 * change with its time.
 */
public class OrderStatusFragment extends BaseFragment {
    private ProgressLayout progressLayout;
    private List<OrderStatus> statuses = new ArrayList<>();
    private StatusAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, as in OrderDetailFragment.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_order_status, null);
            progressLayout = (ProgressLayout) contentView.findViewById(R.id.lay_progress);
            ListView listView = (ListView) contentView.findViewById(R.id.lv_status);
            adapter = new StatusAdapter();
            listView.setAdapter(adapter);
            progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
                @Override
                public void onRetry() {
                    loadStatuses();
                }
            });
            loadStatuses();
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    /**
     * Reloads the history when the order may have changed; before the view exists it does nothing.
     */
    public void refreshOnResume() {
        if (contentView != null) {
            loadStatuses();
        }
    }

    private void loadStatuses() {
        progressLayout.showProgress();
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("orderId", OrderDetailActivity.orderId);
        OrderRequests.findOrderStatuses(inMap, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    List<OrderStatus> list = (List<OrderStatus>) response.getEntity();
                    statuses.clear();
                    if (list != null) {
                        statuses.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                    if (statuses.size() > 0) {
                        progressLayout.showContent();
                    } else {
                        progressLayout.showEmpty();
                    }
                } else {
                    showToast(response.getMessage());
                    progressLayout.showError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                progressLayout.showError();
            }
        });
    }

    private class StatusAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return statuses.size();
        }

        @Override
        public Object getItem(int position) {
            return statuses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_order_status, parent, false);
            }
            OrderStatus status = statuses.get(position);
            ((TextView) convertView.findViewById(R.id.tv_status_name)).setText(status.getStatusName());
            ((TextView) convertView.findViewById(R.id.tv_status_time)).setText(status.getCreateDate());
            return convertView;
        }
    }
}
