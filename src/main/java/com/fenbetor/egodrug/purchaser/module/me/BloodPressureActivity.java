/*
 * Paged list of blood-pressure records with pull-to-refresh and load-more. Refresh resets
 * currentPage to 1 and load-more increments it; both then call loadData, which posts currentIndex
 * and pageSize to HealthRecordApi.getBloodPressures. On success the page's items are appended to
 * dataList, after a clear when the page is page 1. BloodPressureAdapter is given the list, and
 * load-more and pull-to-refresh are switched from the page and list sizes. The isLoading flag
 * keeps the two gestures from overlapping, and every callback path ends both spinners and resets
 * it.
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
import com.fenbetor.android.widget.pulltorefresh.PullToRefreshListViewActivity;
import com.fenbetor.android.widget.pulltorefresh.RefreshHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.HealthRecordApi;
import com.fenbetor.egodrug.purchaser.model.BloodPressureBean;
import com.fenbetor.egodrug.purchaser.module.me.adapter.BloodPressureAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodPressureActivity extends PullToRefreshListViewActivity{
	
	private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;
    private BloodPressureAdapter adapter;
    
    /**
     * Holds the most recent successful page; it is read only within onSuccess.
     */
    private PaginationEntity<BloodPressureBean> pageEntity;
    /**
     * Page number starting at 1, kept in step with the request: load-more raises it beforehand,
     * and a failed request lowers it back.
     */
    private int currentPage;
    private List<BloodPressureBean> dataList = new ArrayList<>();
    /**
     * Used both as the requested page size and as the cut-off below which a page is taken to be
     * the last.
     */
    private final int pageSize = 20;
    
    private boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood);
		
		showModuleTitle("血压");
		
		initView();
        initListener();
        
        currentPage = 1;
        loadData();
	}

	private void initView() {
        refreshLayout = (PtrClassicFrameLayout)findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView)findViewById(R.id.listview);

        adapter = new BloodPressureAdapter(mContext);
        listView.setAdapter(adapter);
    }

    private void initListener() {
        refreshLayout.setPtrHandler(new RefreshHandler(){
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Completes the pull at once rather than sending a second request while one is
                // pending.
                if (isLoading) {
                    refreshLayout.refreshComplete();
                    return;
                }
                // Emptied when page 1 comes back successfully so the refreshed rows replace the
                // list rather than being added after it.
                currentPage = 1;
                loadData();
            }
        });

        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isLoading) {
                    listView.onLoadMoreComplete();
                    return;
                }
                // Incremented before sending; rolled back in the callback if the request fails.
                currentPage++;
                loadData();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hands touch interception back to the refresh layout only once the first row sits
                // exactly at the top.
                if(firstVisibleItem == 0){//第一个元素完全显示listview顶部
                    View firstVisiableChildView = listView.getChildAt(0);
                    if(firstVisiableChildView != null && firstVisiableChildView.getTop() == 0){//第一个元素完全显示listview顶部,第一个元素的顶部在listview内部
                        refreshLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        });
    }
	
	private void loadData() {
		isLoading = true;
    	Map<String, Object> params = new HashMap<>();
        params.put("currentIndex", currentPage);
        params.put("pageSize", pageSize);
        
    	HealthRecordApi.getBloodPressures(params, new JsonResponseCallback<ResponseEntity<PaginationEntity<BloodPressureBean>>>(BloodPressureActivity.this) {
			@Override
			public void onSuccess(ResponseEntity<PaginationEntity<BloodPressureBean>> response) {

				// A return code of 1 is the only success case; any other code leaves the existing
				// rows as they are.
				if (response.getReturnCode() == 1) {
					pageEntity = response.getData();
					// The list is emptied only after page 1 succeeds, so a failed pull-to-refresh
					// leaves the previous rows visible.
					if (currentPage == 1) {
						dataList.clear();
						adapter.setData(dataList);
					}
					if (pageEntity.getItems().size() > 0) {
						dataList.addAll(pageEntity.getItems());
						adapter.setData(dataList);
					}

					// A page shorter than pageSize is the last one, so load-more turns off.
					if (pageEntity.getItems().size() < pageSize) {
						// Example: 25 records come as pages of 20 and 5, so the second page
						// disables load-more. With exactly 20 records, an empty second page
						// disables it instead.
						listView.setCanLoadMore(false);
					} else {
						listView.setCanLoadMore(true);
					}

					// With no rows at all, pull-to-refresh is switched off.
					if (dataList.size() <= 0) {
						refreshLayout.setPullToRefresh(false);
					} else {
						refreshLayout.setPullToRefresh(true);
					}
					adapter.notifyDataSetChanged();

				} else {
					// Restores the page number raised by load-more so that retrying asks for the
					// same page; page 1 is never lowered.
					if (currentPage > 1) {
						currentPage--;
					}
	                if (!StringUtil2.isEmpty(response.getReturnMsg())) {
	                    makeToast(response.getReturnMsg());
	                }
				}

	            // Called on both controls because the callback does not track which gesture
	            // started the request.
	            refreshLayout.refreshComplete();
	            listView.onLoadMoreComplete();

	            isLoading = false;
			}

			@Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Mirrors the rollback in the non-success branch for failures that arrive through
                // onError.
                if (currentPage > 1) {
                    currentPage--;
                }
                refreshLayout.refreshComplete();
                listView.onLoadMoreComplete();

                isLoading = false;
            }
		});
	}
    
}
