/*
 * Lists the user's medicine-finding demands page by page, 20 per request, using a 1-based page
 * counter. The first load, pull-to-refresh and retry all reset the counter to 1; load-more
 * increments it, and a failed request rolls it back. Page 1 replaces the shared list and later
 * pages are appended to it. An event bus message marking a new demand sets a flag, and onResume
 * turns that flag into one automatic refresh. Tapping a row opens that demand's detail screen.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ListModel;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrDefaultHandler;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.FindMedicineModel;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.FindMedicineAdapter;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;
import com.fenbetor.egodrug.purchaser.state.EventMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 历史找药需求
 */
public class FindMedicineHistoryActivity extends BaseActivity {

    private PtrClassicFrameLayout refreshLayout;
    private View emptyView;
    private EndlessListView historyList;
    private FindMedicineAdapter historyAdapter;
    private ProgressLayout progressLayout;
    /**
     * Set by the event handler and cleared in onResume, so a new demand causes one refresh the
     * next time this screen resumes.
     */
    private boolean needRefresh;

    /**
     * This instance is shared with the adapter, so it is only cleared and appended to, never
     * reassigned.
     */
    private List<FindMedicineModel> histories = new ArrayList<>();
    /**
     * The 1-based page most recently requested. Load-more moves it forward, and failures move it
     * back.
     */
    private int page = 1;
    private final int pageSize = 20;

    public static void enterActivity(Context context) {
        if (!EgoDrugApplication.getInstance().isLogined()) {
            ToastUtil.showToastResId(R.string.please_login_hint);
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            Intent intent = new Intent(context, FindMedicineHistoryActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_find_medicine_history);
        // Paired with unregister in onDestroy so the bus does not keep hold of a destroyed
        // activity.
        EventBus.getDefault().register(this);

        initViews();
        bindListeners();

        loadFirstPage();
    }

    private void initViews() {
        this.showModuleTitle("我的需求");
        emptyView = findViewById(R.id.lay_empty);
        historyList = (EndlessListView) findViewById(R.id.lv_history);
        historyAdapter = new FindMedicineAdapter(FindMedicineHistoryActivity.this, histories);
        historyList.setAdapter(historyAdapter);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.lay_ptr);
        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
    }

    private void bindListeners() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull starts again from page 1 and passes false, so the pull header shows
                // progress instead of the full-screen progress view.
                page = 1;
                loadHistory(false);
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FindMedicineModel data = histories.get(position);
                if (data != null && data.getUserMedicineDemandId() > 0) {
                    FindMedicineDetailActivity.enterActivity(FindMedicineHistoryActivity.this, data.getUserMedicineDemandId());
                }
            }
        });

        historyList.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; if the request fails it is decremented,
                // so the next load-more asks for the same page again.
                page++;
                loadHistory(false);
            }
        });

        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pulling to refresh is allowed only when the list is empty or its first row sits
                // exactly at the top. Any other scroll position disables the pull, so scrolling up
                // does not start a refresh.
                if (firstVisibleItem == 0) {
                    View topChildView = historyList.getChildAt(0);
                    if (topChildView == null || topChildView.getTop() == 0) {
                        refreshLayout.setPullDisabled(false);
                        return;
                    }
                }
                refreshLayout.setPullDisabled(true);
            }
        });

        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry comes from the error view, so it resets to page 1 and passes true to show
                // the full-screen progress again.
                page = 1;
                loadHistory(true);
            }
        });
    }

    private void loadFirstPage() {
        page = 1;
        loadHistory(true);
    }

    private void updateEmptyState() {
        emptyView.setVisibility(histories.size() > 0 ? View.GONE : View.VISIBLE);

        historyAdapter.notifyDataSetChanged();
    }

    /**
     * isInit controls the full-screen progress and error views; refreshes and load-more pass false
     * and report failures only through a toast.
     */
    private void loadHistory(final boolean isInit) {
        if (isInit) {
            progressLayout.showProgress();
        }

        Map<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("page", page);
        inMap.put("limit", pageSize);
        // Snapshot of the page this request asks for. If a pull resets page to 1 while page 3 is
        // still in flight, page 3's late response fails the check below and is dropped.
        final int requestPage = page;

        MedicineRequests.findMedicineDemands(inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (requestPage != page) {
                    return;
                }
                if (response.isSuccess()) {
                    List<FindMedicineModel> tempList = (List<FindMedicineModel>) response.getList();
                    ListModel result = (ListModel) response.getEntity();
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }
                    // Page 1 replaces the whole list, and any later page is appended to the end.
                    if (page == 1) {
                        histories.clear();
                    }
                    histories.addAll(tempList);

                    // Load-more and its footer stay enabled only while the server reports a next
                    // page.
                    if (result.isHasNextPage()) {
                        historyList.setCanLoadMore(true);
                        historyList.setFooterVisible(true);
                    } else {
                        historyList.setCanLoadMore(false);
                        historyList.setFooterVisible(false);
                    }

                    updateEmptyState();

                    progressLayout.showContent();
                } else {
                    String msg = "获取找药列表失败，请重试";
                    if (!StringUtil2.isEmpty(response.getMessage())) {
                        msg = response.getMessage();
                    }
                    makeToast(msg);
                    // Rolls back the increment made by load-more. For example, a failed page 3
                    // sets page to 2, so the next load-more requests 3 again; page 1 is never
                    // decremented.
                    if (page > 1) {
                        page--;
                    }
                    if (isInit) {
                        progressLayout.showError();
                    }
                }
                // Reached by both outcomes of a current response; a stale response returns earlier
                // and leaves the header to the newer request.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // The base handler runs even for a stale response, but the page and views change
                // only when this request matches the current page.
                if (requestPage != page) {
                    return;
                }
                if (page > 1) {
                    page--;
                }
                if (isInit) {
                    progressLayout.showError();
                }
                refreshLayout.refreshComplete();
            }
        }, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the refresh starts, so a new demand triggers exactly one
        // automatic refresh.
        if (needRefresh) {
            needRefresh = false;
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reacts only to the event type string for a newly added demand; any other type is ignored,
     * and the list reloads on the next resume instead of at once.
     */
    @Subscribe
    public void onEventMainThread(EventMessage event) {
        switch (event.getEventType()) {
            case "EVENT_ADD_FIND_MEDICINE":
                // 新增了找药
                needRefresh = true;
                break;
        }
    }

}
