/*
 * Shows a paged order list filtered by orderType, with pages fetched through
 * OrderRequests.findOrders into orderList, the list the adapter draws. Pull-to-refresh asks for
 * page 1, and reaching the list end asks for pageIndex + 1. The shared orderListener then replaces
 * or appends rows, switches load-more and the empty hint, and clears the loading flag, so only one
 * request runs at a time. On resume it follows up a payment the adapter started, and RefreshEvents
 * for this orderType refresh at once or wait for the next resume. setOrderType must run before the
 * view is created, because initViews hands orderType to the adapter.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.cart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderDetailActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.PaySucessActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.OrderAdapter;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.RefreshEvent;
import com.fenbetor.egodrug.purchaser.utils.PayHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderListFragment extends BaseFragment {
    private EndlessListView listView;
    private PtrClassicFrameLayout pullRefreshLayout;
    private OrderAdapter adapter;
    /**
     * Chooses the request filter in loadOrders (1 adds commentCode 0, 2 adds isRefundType 1, any
     * other value adds nothing) and is matched against RefreshEvent's fragment index.
     */
    private int orderType;
    /**
     * The same list instance is given to OrderAdapter and only changed in place, never reassigned,
     * so notifyDataSetChanged is enough for the adapter to see new rows.
     */
    private List<OrderInfoBean> orderList = new ArrayList<OrderInfoBean>();
    /**
     * 1-based number of the page last requested; 0 until the first load. It is set before each
     * request and stepped back when a later page fails.
     */
    private int pageIndex;
    private final int pageLimit = 20;
    /**
     * True while a findOrders request is outstanding; set under loadingLock in loadOrders and
     * cleared by orderListener.
     */
    private boolean loading = false;
    private View emptyHintView;
    private Object loadingLock = new Object();
    /**
     * Records a refresh event that arrived while the fragment was not resumed, so onResume can run
     * it.
     */
    private boolean needRefresh = false;
    private boolean resumed;

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. A reused view is detached from its old
        // parent first, because a view can have only one parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.activity_order_list, null);
            initViews();
            initListeners();
        } else {
            ViewGroup vg = (ViewGroup) contentView.getParent();
            if (vg != null) {
                vg.removeView(contentView);
            }
        }

        return contentView;
    }

    private void initViews() {
        pullRefreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView) contentView.findViewById(R.id.listview);
        emptyHintView = contentView.findViewById(R.id.order_empty_hint);
        adapter = new OrderAdapter(getActivity(), orderType, orderList);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onOrderClick(position);
            }
        });

        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadOrders(1);
            }
        });

        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Before any load pageIndex is 0, so it is raised to 1 and the first load-more
                // asks for page 2.
                if (pageIndex < 1) {
                    pageIndex = 1;
                }
                loadOrders(pageIndex + 1);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // setPullDisabled(false) is called only when no row is laid out yet or the first row is visible
                // and its top edge sits at 0; every other scroll position calls setPullDisabled(true).
                if (firstVisibleItem == 0) {
                    View firstView = listView.getChildAt(0);
                    if (firstView == null || firstView.getTop() == 0) {
                        pullRefreshLayout.setPullDisabled(false);
                    } else {
                        pullRefreshLayout.setPullDisabled(true);
                    }
                } else {
                    pullRefreshLayout.setPullDisabled(true);
                }
            }
        });
    }

    private void loadOrders(int pageIndex) {
        // The check and the set happen together under the lock, so a pull and a load-more firing
        // together start only one request. The later call returns without sending anything.
        synchronized (loadingLock) {
            if (loading) {
                return;
            }
            loading = true;
        }

        Map<String, Object> inMap = new HashMap<String, Object>();

        switch (orderType) {
            case 1:
                inMap.put("commentCode", 0);
                break;
            case 2:
                inMap.put("isRefundType", 1);
                break;
            default:
                break;
        }
        // Stored before the request so the callback knows which page answered. For example,
        // loadOrders(3) sets 3, and onSuccess then appends rather than clears.
        this.pageIndex = pageIndex;
        inMap.put("page", this.pageIndex);
        inMap.put("limit", pageLimit);
        Log.d("aaa", "刷新数据:" + inMap);

        // The one orderListener serves pull, load-more and auto refreshes alike.
        OrderRequests.findOrders(inMap, orderListener);
    }

    private void onOrderClick(int index) {
        // The list position is used directly as the orderList index.
        OrderInfoBean order = orderList.get(index);
        OrderDetailActivity.enterActivity(getActivity(), order.getOrderId(), order.getDrugstoreInfoId(), orderType);
    }

    @Override
    public void onStop() {
        super.onStop();
        // resumed is cleared in onStop, not onPause, so a paused but still visible fragment still
        // counts as resumed for refresh events.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The adapter's entered-pay flag is cleared first, so the order status check runs once per
        // return from payment.
        if (adapter != null && adapter.isEnteredPay()) {
            adapter.setEnteredPay(false);

            OrderInfoBean orderInfo = adapter.getPendingOrder();
            if (orderInfo == null) {
                // Returning here also skips the needRefresh handling further down for this resume.
                return;
            }
            long orderId = orderInfo.getOrderId();
            long shopInfoId = orderInfo.getDrugstoreInfoId();
            PayHelper.loadOrderInfo(orderId, shopInfoId, new PayHelper.OrderInfoCallback() {
                @Override
                public void onOrderPaid(OrderInfoBean order) {
                    // When the order is paid, the success screen gets the order as a Serializable
                    // extra under "key", and a tab-change event with message 0 is posted.
                    Intent intent = new Intent();
                    intent.setClass(activity, PaySucessActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key", order);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    EventMessage<Integer> event = new EventMessage<Integer>();
                    event.setEventType("EVENT_CHANGE_ORDER_TAB");
                    event.setMessage(0);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onOrderUnpaid(OrderInfoBean order) {

                }

                @Override
                public void onError(String errorMsg) {
                    // If the status lookup fails, the list is refreshed instead, so the rows still
                    // match the server.
                    if (pullRefreshLayout != null) {
                        pullRefreshLayout.autoRefresh();
                    }
                }
            }, true);
        }

        // Runs a refresh that was put off while the fragment was stopped or had no view.
        if (needRefresh) {
            needRefresh = false;
            if (pullRefreshLayout != null) {
                pullRefreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not just while visible, so events that
        // arrive while stopped are still recorded through needRefresh.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        // Only event type 101 is handled, and only when its fragment index equals this fragment's
        // orderType.
        switch (event.getEventType()) {
            case 101:
                int orderType = event.getRefreshFragmentIndex();
                if (orderType == this.orderType) {
                    // Refreshes now only when the view exists and the fragment is resumed;
                    // otherwise the refresh waits for onResume.
                    if (pullRefreshLayout != null && resumed) {
                        pullRefreshLayout.autoRefresh();
                    } else {
                        needRefresh = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    private JsonResponseCallback orderListener = new JsonResponseCallback(activity) {

        @Override
        public void onSuccess(ResponseEntity response) {
            // A return code of 1 takes the success path; any other code rolls back the page and
            // shows the server message if one is given.
            if (response.getReturnCode() == 1) {
                List<OrderInfoBean> list = (List<OrderInfoBean>) response.getList();
                if (list == null) {
                    list = new ArrayList<OrderInfoBean>();
                }
                // Page 1 replaces the rows and later pages append, so a pull-to-refresh drops
                // pages loaded earlier.
                if (pageIndex == 1) {
                    orderList.clear();
                }
                orderList.addAll(list);

                // A page shorter than pageLimit ends paging. With limit 20, 13 rows stops
                // load-more, while exactly 20 keeps it on even if the next page comes back empty.
                if (list.size() < pageLimit) {
                    listView.setCanLoadMore(false);
                } else {
                    listView.setCanLoadMore(true);
                }
                // With no rows at all, pull-to-refresh is switched off and the empty hint is shown
                // in place of the list.
                if (orderList.size() <= 0) {
                    pullRefreshLayout.setPullToRefresh(false);
                    emptyHintView.setVisibility(View.VISIBLE);
                } else {
                    pullRefreshLayout.setPullToRefresh(true);
                    emptyHintView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();


            } else {
                // Stepping back means the next load-more asks for the same page again. For
                // example, a failed page 3 leaves pageIndex at 2, so the next request is again
                // page 3.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                    showToast(response.getReturnMsg());
                }
            }
            // Both indicators are stopped whichever of them started the request, because the
            // callback does not know which one it was.
            pullRefreshLayout.refreshComplete();
            listView.onLoadMoreComplete();
            // Release the loading flag shortly after the request has finished
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                }
            }, 100);
        }

        @Override
        public void onError(VolleyError error) {
            super.onError(error);

            // Same rollback as a failed return code, so a network error on page 4 makes the next
            // load-more ask for page 4 again.
            if (pageIndex > 1) {
                pageIndex--;
            }
            // Stops both indicators and clears loading, as on success, so pulling and loading more
            // still work after a network failure.
            pullRefreshLayout.refreshComplete();
            listView.onLoadMoreComplete();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                }
            }, 100);
        }
    };
}
