/*
 * Shows a paged list of ECG records fetched from HealthRecordApi.getEcgs, with pull-to-refresh on
 * the frame layout and load-more at the end of the EndlessListView. Every path leads into
 * loadData, which sends the current pageIndex and pageSize. On success it either replaces the
 * shared items list (page 1) or appends to it, then hands the list to the adapter. The loading
 * flag is shared state: the refresh and load-more handlers back out while it is set, and both
 * callbacks clear it after ending the indicators. On failure pageIndex is stepped back, so the
 * next load-more retries the same page.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.VolleyError;
import com.fenbetor.android.model.PaginationEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.LoadingDialog;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.android.widget.pulltorefresh.PullToRefreshListViewActivity;
import com.fenbetor.android.widget.pulltorefresh.PullToRefreshView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.HealthRecordApi;
import com.fenbetor.egodrug.purchaser.model.ElectrocarDiogramBean;
import com.fenbetor.egodrug.purchaser.module.me.adapter.ElectrocardiogramAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectrocarDiogramActivity extends PullToRefreshListViewActivity {
	
	private ElectrocardiogramAdapter adapter;
	private EndlessListView listView;
	
	private PtrClassicFrameLayout refreshLayout;
	/**
	 * Last page returned by the server; onFooterRefresh reads its hasNextPage flag to decide
	 * whether to advance.
	 */
	private PaginationEntity<ElectrocarDiogramBean> pagination;
	/**
	 * One-based page number sent as currentIndex; load-more increments it before the request, and
	 * a failed request decrements it again.
	 */
	private int pageIndex;
	/**
	 * Rows gathered across all loaded pages; this same list is passed to the adapter after each
	 * change.
	 */
	private List<ElectrocarDiogramBean> items = new ArrayList<ElectrocarDiogramBean>();

	/**
	 * Rows requested per page, and also the size below which a returned page counts as the last.
	 */
	private final int pageSize = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electrocardiogram);
		
		showModuleTitle("心电图");
		
		initViews();
		initListeners();
		
		// The first load and both refresh handlers request index 1.
		pageIndex = 1;
		
		loadData();
	}
	
    private void initViews(){
    	refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView) findViewById(R.id.listview);

        adapter = new ElectrocardiogramAdapter(mContext);
        listView.setAdapter(adapter);
    }
    
    private void initListeners(){
    	refreshLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Ignores a pull while a request is in flight, but still ends the refresh
				// animation so the header does not stay open.
				if (loading) {
					refreshLayout.refreshComplete();
					return;
				}
				pageIndex = 1;
				loadData();
			}

		});
		listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Same guard for load-more: it ends the footer indicator and leaves pageIndex
				// unchanged, so overlapping requests cannot skip a page.
				if (loading) {
					listView.onLoadMoreComplete();
					return;
				}
				pageIndex ++;
				loadData();
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only when the list sits at its very top (first child at offset 0) may the
				// refresh layout intercept touches again, so a downward drag there reaches the
				// pull-to-refresh frame.
				if(firstVisibleItem == 0){
					View firstVisibleItemView = listView.getChildAt(0);  
					if(firstVisibleItemView != null && firstVisibleItemView.getTop() == 0){
						refreshLayout.requestDisallowInterceptTouchEvent(false);
					}
				}
			}
		});
    }

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		pullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// Advances only when the last response reported another page; the footer indicator
				// is completed either way.
				if(pagination.getHasNextPage()){
					pageIndex ++;
					loadData();
				}
				pullToRefreshView.onFooterRefreshComplete();
			}
		});
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		pullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// Clears the rows before reloading page 1; loadData clears them again when page 1
				// succeeds.
				items.clear();
				pageIndex = 1;
				loadData();
				
				LoadingDialog.dismiss();
			}
		});
	}
    
	private boolean loading = false;
	//加载数据
	private void loadData(){
		// Set before the request and cleared in both callbacks; the refresh and load-more handlers
		// check it to avoid overlapping requests.
		loading = true;
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("currentIndex", pageIndex);
		map.put("pageSize", pageSize);
		
        HealthRecordApi.getEcgs(map, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity responseEntity) {
                if (responseEntity.getReturnCode() == 1) {

                    pagination = (PaginationEntity<ElectrocarDiogramBean>)responseEntity.getData();
                    List<ElectrocarDiogramBean> list = pagination.getItems();
                    // Page 1 replaces the list: after three pages (60 rows), a refresh clears them
                    // before the new first page is added.
                    if (pageIndex == 1) {
                        items.clear();
                        adapter.setData(items);
                    }
                    if (list.size() > 0){
                        items.addAll(list);
                        adapter.setData(items);
                    }
                    
                    // A page shorter than pageSize is the last one, so load-more turns off.
                    if (list.size()<pageSize){
                        //没有更多了
                        listView.setCanLoadMore(false);
                    }else{
                        listView.setCanLoadMore(true);
                    }

					// Pull-to-refresh is turned off while the list is empty and turned on once any
					// rows are present.
					if(items.size()<=0)
						refreshLayout.setPullToRefresh(false);
					else
						refreshLayout.setPullToRefresh(true);

                    adapter.notifyDataSetChanged();
                } 
                else {
                    //加载失败回退页面索引
                    if (pageIndex > 1){
                        pageIndex--;
                    }

                    if (!StringUtil2.isEmpty(responseEntity.getReturnMsg())) {
                        makeToast(responseEntity.getReturnMsg());
                    }
                }

				// Both indicators are ended in either branch, because the request may have come
				// from a pull or from a load-more.
				refreshLayout.refreshComplete();
				listView.onLoadMoreComplete();
				
				loading = false;
            }

            @Override
            public void onError(VolleyError error) {
                // The base callback's error handling runs before the page rollback.
                super.onError(error);

                //加载失败回退页面索引
                if (pageIndex > 1){
                    pageIndex--;
                }

				refreshLayout.refreshComplete();
				listView.onLoadMoreComplete();

				loading = false;
            }
        });
		
	}

}
