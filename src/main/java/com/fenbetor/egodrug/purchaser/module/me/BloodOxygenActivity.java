/*
 * Paged list of blood-oxygen records with pull-to-refresh and load-more. Both gestures set
 * currentPage and call loadData, which sends currentIndex and pageSize to
 * HealthRecordApi.getBloodOxygens. The callback appends results to dataList, clearing it first for
 * page 1, and switches load-more and pull-to-refresh on or off from the page and list sizes. Both
 * gestures share isLoading so that only one request is in flight, and every success or error path
 * ends both spinners and clears the flag.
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
import com.fenbetor.egodrug.purchaser.model.BloodOxygenBean;
import com.fenbetor.egodrug.purchaser.module.me.adapter.BloodOxygenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodOxygenActivity extends PullToRefreshListViewActivity{

	private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;
    private BloodOxygenAdapter adapter;
    
    /**
     * Last successful page response; it is read only inside the request callback.
     */
    private PaginationEntity<BloodOxygenBean> pageEntity;
    /**
     * 1-based page index. onLoadMore raises it before the request, and the failure paths lower it
     * back.
     */
    private int currentPage;
    private List<BloodOxygenBean> dataList = new ArrayList<>();
    /**
     * Sent as the requested page size and also used as the short-page threshold that marks the end
     * of the data.
     */
    private final int pageSize = 20;
    
    private boolean isLoading = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodoxygen);
		
		showModuleTitle("血氧");
		
		initView();
         initListener();
         
        currentPage = 1;
        loadData(); 
	}
	
	private void initView() {
        refreshLayout = (PtrClassicFrameLayout)findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView)findViewById(R.id.listview);

        adapter = new BloodOxygenAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initListener() {
        refreshLayout.setPtrHandler(new RefreshHandler(){
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Ends the spinner at once instead of starting a second request while one is still
                // running.
                if (isLoading) {
                    refreshLayout.refreshComplete();
                    return;
                }
                // Cleared when page 1 comes back successfully so the refreshed rows replace the old
                // ones instead of being appended.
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
                // Raised before the request and lowered again in the callback if the request
                // fails.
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
                // Lets the refresh layout take touches again only when the list is scrolled fully
                // to the top.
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
    	HealthRecordApi.getBloodOxygens(params, new JsonResponseCallback<ResponseEntity<PaginationEntity<BloodOxygenBean>>>(this) {
			@Override
			public void onSuccess(ResponseEntity<PaginationEntity<BloodOxygenBean>> response) {

				// Only returnCode 1 counts as success; any other code leaves dataList unchanged.
				if (response.getReturnCode() == 1) {
					pageEntity = response.getData();
					// Clearing waits for a successful page 1, so a failed refresh keeps the old
					// rows on screen.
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
						// Example: 45 records arrive as pages of 20, 20 and 5, and the third page
						// turns load-more off. With exactly 40 records, an empty third page does
						// the same.
						listView.setCanLoadMore(false);
					} else {
						listView.setCanLoadMore(true);
					}

					// When the combined list is empty, pull-to-refresh is turned off.
					if (dataList.size() <= 0) {
						refreshLayout.setPullToRefresh(false);
					} else {
						refreshLayout.setPullToRefresh(true);
					}
					adapter.notifyDataSetChanged();

				} else {
					// Undoes the load-more increment so the next attempt requests the same page;
					// page 1 never drops below 1.
					if (currentPage > 1) {
						currentPage--;
					}
	                if (!StringUtil2.isEmpty(response.getReturnMsg())) {
	                    makeToast(response.getReturnMsg());
	                }
				}

	            // Both calls run whichever gesture started the request, so neither spinner is left
	            // running.
	            refreshLayout.refreshComplete();
	            listView.onLoadMoreComplete();

	            isLoading = false;
			}

			@Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Same rollback as the non-success branch, applied here to errors reported through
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
