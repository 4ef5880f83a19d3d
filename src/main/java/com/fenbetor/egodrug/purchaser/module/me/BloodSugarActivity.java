/*
 * Shows a paged list of blood-sugar records, 20 per request, with pull-to-refresh reloading from
 * the first page and load-more fetching the next one. onCreate builds the views and listeners and
 * then loads page 1. The pull and load-more listeners both set pageIndex and call loadPage. The
 * loading flag lets only one request run at a time. The response callback rebuilds or extends
 * items and the adapter, switches load-more and pull-to-refresh on or off, and steps pageIndex
 * back when a later page fails. On both success and error it completes both indicators and clears
 * loading.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.model.PaginationEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.android.widget.pulltorefresh.PullToRefreshListViewActivity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.HealthRecordApi;
import com.fenbetor.egodrug.purchaser.model.BloodSugarBean;
import com.fenbetor.egodrug.purchaser.module.me.adapter.BloodSugarAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodSugarActivity extends PullToRefreshListViewActivity {
	
	/**
	 * 1-based page number sent as currentIndex; set to 1 on create and on pull, raised by
	 * load-more, and lowered again when a later page fails.
	 */
	private int pageIndex;
	private PaginationEntity<BloodSugarBean> pagination;
	private List<BloodSugarBean> items = new ArrayList<BloodSugarBean>();	
	private final int pageSize = 20;
	/**
	 * True from loadPage until its callback finishes; a pull or load-more that arrives meanwhile
	 * is dropped.
	 */
	private boolean loading = false;	
	
	private EndlessListView listView;
	private PtrClassicFrameLayout refreshLayout;
	private BloodSugarAdapter adapter;
	private TextView tipsText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bloodotang);		
		
		initViews();
		initListeners();
		
        this.pageIndex = 1;		
	    loadPage();
		
	}
	
	private void initViews() {	
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
		listView = (EndlessListView)findViewById(R.id.listview);
		tipsText = (TextView)findViewById(R.id.im_view_text_xiaotes);
		tipsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,TipsActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		adapter = new BloodSugarAdapter(mContext);
		listView.setAdapter(adapter);
	}
	
	private void initListeners() {		
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (loading) {
					// Completing the refresh at once stops the header spinning while the earlier
					// request is still running.
					refreshLayout.refreshComplete();
					return;
				}
				pageIndex = 1;
				loadPage();
			}
		});
		
		listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (loading) {
					listView.onLoadMoreComplete();
					return;
				}
				// Raised before the request is sent; the callback lowers it again on failure, so
				// the next load-more asks for the same page.
				pageIndex++;
				loadPage();
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// A first row flush with the top means the list is scrolled fully up, so the
				// refresh layout may intercept touches again and a pull can start a refresh.
				if(firstVisibleItem == 0) {
					View topChildView = listView.getChildAt(0);
					if (topChildView != null && topChildView.getTop() == 0) {
						refreshLayout.requestDisallowInterceptTouchEvent(false);
					}
				}
			}
		});
	}
	
	/**
	 * Sends the current pageIndex and pageSize; a successful page 1 replaces items and each later
	 * page is appended to them.
	 */
	private void loadPage() {
		loading = true;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("currentIndex", pageIndex);
		params.put("pageSize", pageSize);		
		HealthRecordApi.getBloodSugars(params, new JsonResponseCallback(this) {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseEntity response) {
				if(response.getReturnCode() == 1) {
					//成功
					pagination = (PaginationEntity<BloodSugarBean>) response.getData();
					if (pageIndex == 1) {
						// Page 1 clears the list and hands it to the adapter before adding, so an
						// empty first page shows no stale rows.
						items.clear();
						adapter.setData(items);
					}
					if(pagination.getItems().size() > 0) {
						items.addAll(pagination.getItems());
						adapter.setData(items);
					}		
					// A page shorter than pageSize is the last one, so load-more turns off.
					if (pagination.getItems().size()<pageSize){
						// Example: a final page of exactly 20 rows leaves load-more on, and the
						// next request returns 0 rows, which turns it off.
						listView.setCanLoadMore(false);
					}else{
						listView.setCanLoadMore(true);
					}
					
					if(items.size()<=0){
						// An empty result switches pull-to-refresh off; any rows switch it back
						// on.
						refreshLayout.setPullToRefresh(false);
					}else{
						refreshLayout.setPullToRefresh(true);
					}
					adapter.notifyDataSetChanged();
				} else {
					//其他情况
					if(pageIndex>1)pageIndex--;					
					if (!StringUtil2.isEmpty(response.getReturnMsg())) {
						BloodSugarActivity.this.makeToast(response.getReturnMsg());
					}
				}	
				// Both indicators are completed whichever action started the request, since either
				// may be showing.
				refreshLayout.refreshComplete();
				listView.onLoadMoreComplete();
				loading = false;
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// Same rollback as a non-1 return code, so a failed load-more can be retried at
				// the same index.
				if(pageIndex>1)pageIndex--;	
				refreshLayout.refreshComplete();
				listView.onLoadMoreComplete();
				loading = false;
			}
		});
	}
}
