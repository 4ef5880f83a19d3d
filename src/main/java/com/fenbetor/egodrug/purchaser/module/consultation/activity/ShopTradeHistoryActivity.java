/*
 * Lists shop trade messages page by page with pull-to-refresh and load-more. reload and the pull
 * handler set pageIndex to 1, load-more advances it, and loadTrades sends it as currentIndex. The
 * callback reads pageIndex again to decide whether to replace or append, and steps it back when a
 * load fails. The pull header and the load-more footer are both ended after every reply.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PullToRefreshListViewActivity;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.TradeMessageApi;
import com.fenbetor.egodrug.purchaser.model.ShopTradeMessage;
import com.fenbetor.egodrug.purchaser.module.consultation.adapter.ShopTradeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopTradeHistoryActivity extends PullToRefreshListViewActivity {

	private PtrClassicFrameLayout ptrLayout;
	private EndlessListView listView;
	private ShopTradeAdapter adapter;
	List<ShopTradeMessage>  trades = new ArrayList<>();
	private int pageIndex = 1;
	/**
	 * Used only to detect the last page, because the request itself sends no page size.
	 */
	private final int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping);
		
		showModuleTitle("医保实时交易提醒");
		
		initViews();
		initListeners();
		reload();
	}

	private void initViews() {
		ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.lay_ptr);
		listView = (EndlessListView)findViewById(R.id.listview);
		adapter = new ShopTradeAdapter(this, trades);
		listView.setAdapter(adapter);
	}


	private void initListeners() {
		
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pageIndex = 1;
				loadTrades();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

			}
		});

		listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// A value below 1 restarts at page 1 rather than asking for page 0 or lower.
				if (pageIndex < 1) {
					pageIndex = 1;
				} else {
					pageIndex = pageIndex + 1;
				}
				loadTrades();
			}
		});
	}
	
	private void reload() {
		pageIndex = 1;
		loadTrades();
	}
	
	private void loadTrades() {
		Map<String,Object> inMap = new HashMap<>();
		inMap.put("currentIndex", pageIndex);

		TradeMessageApi.findTradeMessages(inMap, new JsonResponseCallback(this) {
			@Override
			public void onSuccess(ResponseEntity response) {
				if (response.getReturnCode() == 1) {
					List<ShopTradeMessage> tempList = (List) response.getData();
					// Page 1 replaces the shown trades, and later pages are appended after them.
					if (pageIndex <= 1) {
						trades.clear();
					}
					if (tempList == null) {
						tempList = new ArrayList<>();
					}
					// With 20 items per page, a reply of 20 keeps load-more on, and any shorter
					// reply turns it off, including an empty or missing list.
					if (tempList.size() < pageSize) {
						// 最后一页
						listView.setCanLoadMore(false);
					} else {
						listView.setCanLoadMore(true);
					}
					trades.addAll(tempList);
					adapter.notifyDataSetChanged();
				} else {
					// Stepping back after a failed load-more makes the next load-more ask for the
					// same page again: a failure on page 4 leaves pageIndex at 3.
					if (pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}
					if (!StringUtil2.isEmpty(response.getReturnMsg())) {
						makeToast(response.getReturnMsg());
					}
				}
				// One method serves both refresh and load-more, so both indicators are ended
				// whichever one started the load.
				ptrLayout.refreshComplete();
				listView.onLoadMoreComplete();
			}

			@Override
			public void onError(VolleyError error) {
				if (pageIndex > 1) {
					pageIndex = pageIndex - 1;
				}
				ptrLayout.refreshComplete();
				listView.onLoadMoreComplete();
				super.onError(error);
			}
		});
	}
}
