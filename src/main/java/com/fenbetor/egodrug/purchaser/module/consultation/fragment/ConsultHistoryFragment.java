/*
 * Shows the user's consultation history as a list that loads page by page. The list supports
 * pull-to-refresh, load-more at the end, and a retry view. historyList is shared with the adapter
 * and is filled by loadHistory's callbacks. pageIndex is moved by the refresh and load-more
 * listeners before each request, and rolled back when a request fails. The inflated view is kept
 * across onCreateView calls, so the first load happens only once per fragment instance.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.fragment;

import android.os.Bundle;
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
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OutpatientApi;
import com.fenbetor.egodrug.purchaser.model.ConsultationMedicineHistory;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ConsultDetailHistoryActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.adapter.ConsultHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultHistoryFragment extends BaseFragment {
	private ProgressLayout progressLayout;// 状态切换布局
	private PtrClassicFrameLayout refreshLayout;// 可以刷新的状态布局
	private EndlessListView listView;// 列表视图
	private int pageIndex;// 当前页面
	private ConsultHistoryAdapter adapter;// 列表数据适配器
	private final int pageSize = 20;// 分页请求后台的分页数据
	/**
	 * Same list object handed to the adapter, so changing it and calling notifyDataSetChanged is
	 * how rows update.
	 */
	private List<ConsultationMedicineHistory> historyList = new ArrayList<>();// 历史记录数据
	private final String logTag = "ConsultHistoryFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation, listener setup and the first page load happen only on the first call; later
		// calls reuse the kept view.
		if(contentView==null){
			contentView = inflater.inflate(R.layout.fragment_consult_history, null);
			initViews();
			initListeners();
			pageIndex=1;
			loadHistory(true);
		}else{
			// A view can have only one parent, so the kept view is detached from its old container
			// before being returned again.
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		}
		
		
		return contentView;
	}
	/**
	 * 构建view
	 */
	private void initViews(){
		progressLayout = (ProgressLayout) contentView.findViewById(R.id.lay_progress);// 状态切换布局
		refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.lay_ptr);// 可以刷新的状态布局
		listView = (EndlessListView) contentView.findViewById(R.id.list_view);// 列表视图
		adapter = new ConsultHistoryAdapter(activity, historyList);
		listView.setAdapter(adapter);
	}
	/**
	 * 构建事件
	 */
	private void initListeners(){
		progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry reloads the current pageIndex with the full progress view.
				loadHistory(true);
			}
		});
		// 下拉事件监听
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull-to-refresh starts again from page 1 without the full progress view; a
				// successful page-1 response clears the old rows.
				pageIndex = 1;
				loadHistory(false);
			}
		});
		// 加载更多监听
		listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is advanced before the request; a failure in loadHistory steps it back.
				pageIndex++;
				loadHistory(false);
			}
		});
		// item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ConsultationMedicineHistory his=historyList.get(position);
				// Rows with no shop offers show a toast instead of opening the detail screen.
				if(his.getShopOfferNum()==0){
					showToast("没有药店回复");
				}else{
					ConsultDetailHistoryActivity.enterActivity(activity, his.getUserConsultationId());
				}
			}
		});
				
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Pulling is enabled only when the first row is visible with its top at 0, or when
				// there are no child rows; any scroll past that disables it.
				if (firstVisibleItem == 0) {
					View topChildView = listView.getChildAt(0);
					if (topChildView == null || topChildView.getTop() == 0) {
						refreshLayout.setPullDisabled(false);
					} else {
						refreshLayout.setPullDisabled(true);
					}
				} else {
					refreshLayout.setPullDisabled(true);
				}
			}
		});
	}
	/**
	 * 获取数据
	 * @param isFirstTime 是否首次加载
	 */
	private void loadHistory(final boolean isFirstTime) {
		if (isFirstTime) {
			progressLayout.showProgress();
		}
		Map<String, Object> inMap = new HashMap<String, Object>();
		// Type code 1 selects consultation history, and currentIndex is the 1-based page being
		// requested.
		inMap.put("consultationTypeCode", 1);
		inMap.put("currentIndex", pageIndex);

		Log.e(logTag, "请求"+pageIndex);
		OutpatientApi.findConsultationHistories(inMap,new JsonResponseCallback(activity) {
			@Override
			public void onSuccess(ResponseEntity response) {
					if (response.getReturnCode() == 1) {
						// The response data is cast without a check, and a null list is treated as
						// an empty page.
						List<ConsultationMedicineHistory> tempList = (List<ConsultationMedicineHistory>) response.getData();
						if (tempList == null)
							tempList = new ArrayList<ConsultationMedicineHistory>();
			
						Log.e(logTag, "返回"+tempList.size());
						if (pageIndex <= 1)
							historyList.clear();
			
						// A page shorter than pageSize (20) is taken as the last one, so load-more
						// is turned off.
						if (tempList.size() < pageSize)
							listView.setCanLoadMore(false);
						else
							listView.setCanLoadMore(true);
			
						historyList.addAll(tempList);
						adapter.notifyDataSetChanged();
					} else {
							// On failure a later page is stepped back by one; on page 1, pageIndex
							// becomes the number of pages already loaded, at least 1. For example,
							// 45 rows give (45+19)/20 = 3, and an empty list gives 1.
							if (pageIndex > 1)
							pageIndex--;
							else
							pageIndex = Math.max(1, (historyList.size() + pageSize - 1) / pageSize);
							if (!StringUtil2.isEmpty(response.getReturnMsg()))
							showToast(response.getReturnMsg());
							if (isFirstTime)
							progressLayout.showError();
						}
	
						// Runs after both success and failure: an empty list shows the empty state
						// and turns off pull-to-refresh.
						if (historyList.size() <= 0) {
							progressLayout.showEmpty();
							refreshLayout.setPullToRefresh(false);
						}
							else
							refreshLayout.setPullToRefresh(true);
			
					// All three loading indicators are cleared on every reply, whichever path ran.
					listView.onLoadMoreComplete();
					progressLayout.hideProgress();
					refreshLayout.refreshComplete();
				}
			
			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				if (pageIndex > 1)
					pageIndex--;
				else
					pageIndex = Math.max(1, (historyList.size() + pageSize - 1) / pageSize);
				listView.onLoadMoreComplete();
				progressLayout.hideProgress();
				refreshLayout.refreshComplete();
				if (isFirstTime) {
					progressLayout.showError();
				}
			}
		}, true);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows when the fragment returns, in case their shown data changed elsewhere.
		if(adapter!=null)adapter.notifyDataSetChanged();
	}
	
}
