/*
 * Loads urine routine summaries twenty at a time into an endless list inside a pull-to-refresh
 * layout. A refresh resets to page 1 and replaces the rows; load-more asks for the next page and
 * appends it. Both go through one request method guarded by a loading flag, so only one request is
 * in flight at a time. Every reply, good or bad, ends both indicators and clears the flag, and a
 * failed page is taken back so the next load-more asks for it again.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.PaginationEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.HealthRecordApi;
import com.fenbetor.egodrug.purchaser.model.UrineroutineBean;
import com.fenbetor.egodrug.purchaser.module.me.adapter.UrineRoutineAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of urine routine results with pull-to-refresh and load-more, like the other health
 * record lists.
 */
public class UrineroutineListActivity extends BaseActivity {

    private EndlessListView listView;
    private UrineRoutineAdapter adapter;
    private List<UrineroutineBean> routines = new ArrayList<>();
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Sent as currentIndex, from 1; load-more adds one.
     */
    private int pageIndex;
    /**
     * True from the start of a request until its reply or error. While it is set, refresh and
     * load-more end their indicator at once instead of starting a second request.
     */
    private boolean loading;
    private final int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same views as the temperature list: a refresh layout around an endless list.
        setContentView(R.layout.activity_temperature);

        showModuleTitle("尿常规");
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView) findViewById(R.id.listview);
        adapter = new UrineRoutineAdapter(this);
        listView.setAdapter(adapter);
        initListeners();

        // The first load takes the same path as a refresh, so its reply clears the list before
        // adding page 1.
        pageIndex = 1;
        loadRoutines();
    }

    private void initListeners() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (loading) {
                    refreshLayout.refreshComplete();
                    return;
                }
                pageIndex = 1;
                loadRoutines();
            }
        });
        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loading) {
                    listView.onLoadMoreComplete();
                    return;
                }
                // Advanced before the request and stepped back if it fails: if page 3 fails the
                // index returns to 2, so the next load-more asks for 3 again.
                pageIndex++;
                loadRoutines();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the list sits at its very top, with the first row's top edge at 0, the
                // refresh layout may take touches again so a pull-down can start a refresh.
                if (firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    if (topChildView != null && topChildView.getTop() == 0) {
                        refreshLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        });
    }

    private void loadRoutines() {
        loading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("currentIndex", pageIndex);
        map.put("pageSize", pageSize);
        HealthRecordApi.getUrineSummaries(map, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    // A missing pagination or item list counts as an empty page, which also turns
                    // load-more off.
                    PaginationEntity<UrineroutineBean> pagination = (PaginationEntity<UrineroutineBean>) response.getData();
                    List<UrineroutineBean> page = pagination == null || pagination.getItems() == null
                            ? new ArrayList<UrineroutineBean>() : pagination.getItems();
                    // Page 1, from the first load or a refresh, replaces the rows; later pages
                    // append.
                    if (pageIndex == 1) {
                        routines.clear();
                    }
                    routines.addAll(page);
                    adapter.setData(routines);
                    // A page shorter than pageSize is the last one.
                    listView.setCanLoadMore(page.size() >= pageSize);
                } else {
                    // The index is never stepped below 1, so a failed refresh still leaves it at
                    // 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        makeToast(response.getReturnMsg());
                    }
                }
                // Both indicators are ended whichever one started the request, since the reply
                // does not record which it was.
                refreshLayout.refreshComplete();
                listView.onLoadMoreComplete();
                loading = false;
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Same rollback as a refused reply, so a network error and a server refusal leave
                // the index alike.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.refreshComplete();
                listView.onLoadMoreComplete();
                loading = false;
            }
        });
    }
}
