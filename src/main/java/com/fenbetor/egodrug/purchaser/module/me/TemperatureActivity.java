/*
 * Shows body temperature records in a paged list, requested from HealthRecordApi pageSize rows at
 * a time. Pull-to-refresh reloads from page 1, and the EndlessListView's load-more asks for the
 * next page. Both go through loadTemperatures and are blocked while isLoading is set. Each
 * response replaces or extends the temperatures list, toggles load-more and pull-to-refresh, and
 * always ends both loading indicators.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.VolleyError;
import com.fenbetor.android.model.PaginationEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.android.widget.pulltorefresh.PullToRefreshListViewActivity;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.HealthRecordApi;
import com.fenbetor.egodrug.purchaser.model.TemperatureBean;
import com.fenbetor.egodrug.purchaser.module.me.adapter.TemperatureAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemperatureActivity extends PullToRefreshListViewActivity {

    private EndlessListView listView;
    private TemperatureAdapter adapter;
    private List<TemperatureBean> temperatures = new ArrayList<>();
    private PaginationEntity<TemperatureBean> pagination;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Sent as currentIndex. onCreate and pull-to-refresh request page 1 and load-more adds one.
     */
    private int pageIndex;
    private final int pageSize = 20;
    /**
     * True while a request is out; it is set at the start of loadTemperatures and cleared at the
     * end of both callbacks.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature);

        showModuleTitle("体温");
        initViews();
        initListeners();

        // The first load asks for page 1, so its result clears the list before rows are added.
        pageIndex = 1;
        loadTemperatures();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.main_pull_refresh_view);
        listView = findViewById(R.id.listview);
        adapter = new TemperatureAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull made while a request is pending is ended at once, and the pending request
                // is kept.
                if (isLoading) {
                    refreshLayout.refreshComplete();
                    return;
                }
                // The list is cleared when page 1 arrives so the refreshed results replace the old
                // rows instead of being appended.
                pageIndex = 1;
                loadTemperatures();
            }
        });

        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ignored while a request is pending, so pageIndex cannot advance twice for one
                // response.
                if (isLoading) {
                    return;
                }
                // For example, after page 1 has returned 20 rows, this asks for page 2 with
                // currentIndex 2.
                pageIndex++;
                loadTemperatures();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Interception is re-enabled on the refresh layout only when the first row is
                // visible and its top sits at the list's top edge, so a downward drag from there
                // can start a refresh.
                if (firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    if (topChildView != null && topChildView.getTop() == 0) {
                        refreshLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        });
    }

    private void loadTemperatures() {
        isLoading = true;
        Map map = new HashMap();
        map.put("currentIndex", pageIndex);
        map.put("pageSize", pageSize);
        HealthRecordApi.getBodyTemperatures(map, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    // Unchecked cast; the response data has to be a PaginationEntity of
                    // TemperatureBean.
                    pagination = (PaginationEntity<TemperatureBean>) response.getData();
                    if (pageIndex == 1) {
                        temperatures.clear();
                    }
                    // An empty page skips setData, so the adapter is not handed the list again.
                    if (pagination.getItems().size() > 0) {
                        temperatures.addAll(pagination.getItems());
                        adapter.setData(temperatures);
                    }
                    // A page shorter than pageSize is the last one, so load-more turns off.
                    if (pagination.getItems().size() < pageSize) {
                        listView.setCanLoadMore(false);
                    } else {
                        listView.setCanLoadMore(true);
                    }
                    // With no rows at all, pull-to-refresh is turned off.
                    if (temperatures.size() <= 0) {
                        refreshLayout.setPullToRefresh(false);
                    } else {
                        refreshLayout.setPullToRefresh(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed load-more rolls the counter back, so the next load-more asks for
                    // the same page. For example, a failed request for page 3 returns pageIndex to
                    // 2. Page 1 is never decremented.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }

                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        makeToast(response.getReturnMsg());
                    }
                }
                // Both indicators are finished and the guard is released whatever the return code,
                // so a non-success response does not leave the list stuck loading.
                refreshLayout.refreshComplete();
                listView.onLoadMoreComplete();
                isLoading = false;
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Same rollback as for a non-success code, applied after the base class error
                // handling.
                if (pageIndex > 1) {
                    pageIndex--;
                }

                refreshLayout.refreshComplete();
                listView.onLoadMoreComplete();
                isLoading = false;
            }
        });
    }
}
