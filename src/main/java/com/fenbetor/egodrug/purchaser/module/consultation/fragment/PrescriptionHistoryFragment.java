/*
 * Keeps a page-by-page list of past consultation records with pull-to-refresh, load-more and a
 * retry view. Views and listeners are set up once per fragment instance and reused across
 * onCreateView calls. Because no load starts there, loadIfEmpty can be called only after the views
 * exist, since loadHistory uses progressLayout. Replies from loadHistory are appended to
 * historyList, the list the adapter reads, and pageIndex is moved by the listeners and rolled back
 * on failure.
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
import com.fenbetor.egodrug.purchaser.model.OutpatientInfo;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ConsultDetailHistoryActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.OutpatientHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Same paging list as the consultation history, but for type code 3, fetched through
 * findConsultationInfos. It does not load on view creation: the tab loads it through loadIfEmpty.
 */
public class PrescriptionHistoryFragment  extends BaseFragment{
	private ProgressLayout progressLayout;// 状态切换布局
	private PtrClassicFrameLayout refreshLayout;// 可以刷新的状态布局
	private EndlessListView listView;// 列表视图
	private int pageIndex;// 当前页面
	private OutpatientHistoryAdapter adapter;// 列表数据适配器
	private final int pageSize = 20;// 分页请求后台的分页数据
	/**
	 * Shared with the adapter; rows change only through this list followed by
	 * notifyDataSetChanged.
	 */
	private List<OutpatientInfo> historyList = new ArrayList<>();// 历史记录数据
	private final String logTag = "PrescriptionHistory";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call inflates the layout and wires the listeners; later calls reuse the same
		// view.
		if(contentView==null){
			contentView = inflater.inflate(R.layout.fragment_consult_history, null);
			initViews();
			// Listeners need the views found in initViews, so that call comes first.
			setListeners();
		}else{
			// A view can have only one parent, so the kept view is removed from its previous
			// container before being returned.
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
		adapter = new OutpatientHistoryAdapter(activity, historyList);
		listView.setAdapter(adapter);
	}
	/**
	 * 构建事件
	 */
	private void setListeners(){
		progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry requests the current pageIndex again and shows the full progress view.
				loadHistory(true);
			}
		});
		// 下拉事件监听
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Refresh goes back to page 1 quietly; a successful reply for page 1 clears the
				// existing rows.
				pageIndex = 1;
				loadHistory(false);
			}
		});
		// 加载更多监听
		listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is advanced before the request, and a failure steps it back.
				pageIndex++;
				loadHistory(false);
			}
		});
		// item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				OutpatientInfo data=historyList.get(position);
				// Rows with a missing or non-positive consultation id ignore the click. A null or
				// zero shop offer count shows a toast instead of opening the detail screen.
				if(data!=null&&data.getUserConsultationId()>0){
					if(data.getShopOfferNum()!=null&&data.getShopOfferNum()>0)
					   ConsultDetailHistoryActivity.enterActivity(activity, data.getUserConsultationId());
					else
					   showToast("没有药店回复");
				}
				
			}
		});
		
		  listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if (firstVisibleItem == 0) {
						View topChildView = listView.getChildAt(0);
						// Pull-to-refresh is allowed only when the first row, if any, sits at the very top.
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
	 * 列表为空时从第一页开始加载
	 */
	public void loadIfEmpty(){
		// Loads only when nothing has been fetched yet, so repeated calls after the first success
		// do not reload or reset the list.
		if(historyList==null||historyList.size()<=0){
			pageIndex=1;
			loadHistory(true);
		}
		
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
		inMap.put("consultationTypeCode", 3);
		// Type code 3 selects this list, and currentIndex is the 1-based page.
		inMap.put("currentIndex", pageIndex);

		Log.e(logTag, "请求"+pageIndex);
		OutpatientApi.findConsultationInfos(inMap,new JsonResponseCallback(activity) {
			@Override
			public void onSuccess(ResponseEntity response) {
					if (response.getReturnCode() == 1) {
						// The data is cast without a check, and a null result counts as an empty
						// page.
						List<OutpatientInfo> tempList = (List<OutpatientInfo>) response.getData();
						if (tempList == null)
							tempList = new ArrayList<OutpatientInfo>();
			
						Log.e(logTag, "返回"+tempList.size());
						if (pageIndex <= 1)
							historyList.clear();
			
						// Fewer than 20 rows marks the last page and turns load-more off; a full
						// page leaves it on.
						if (tempList.size() < pageSize)
							listView.setCanLoadMore(false);
						else
							listView.setCanLoadMore(true);
														
						historyList.addAll(tempList);
						adapter.notifyDataSetChanged();
					} else {
							// Failure on a later page steps back by one. On page 1, a non-empty
							// list sets pageIndex to the pages already held, for example 45 rows
							// give (45+19)/20 = 3; an empty list leaves pageIndex unchanged.
							if (pageIndex > 1)
							pageIndex--;
							else if (!historyList.isEmpty())
							pageIndex = (historyList.size() + pageSize - 1) / pageSize;
							if (!StringUtil2.isEmpty(response.getReturnMsg()))
							showToast(response.getReturnMsg());
							if (isFirstTime)
							progressLayout.showError();
						}
	
						// Checked after both outcomes: with no rows, the empty state is shown and
						// pull-to-refresh is turned off; otherwise it is turned back on.
						if (historyList.size() <= 0) {
							progressLayout.showEmpty();
							refreshLayout.setPullToRefresh(false);
						}
							else
							refreshLayout.setPullToRefresh(true);
			
					// Every reply ends all three loading states, so no spinner is left running.
					listView.onLoadMoreComplete();
					progressLayout.hideProgress();
					refreshLayout.refreshComplete();
				}
			
			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// Undoes the page advance made in onLoadMore. Page 1 is reset to the pages already loaded.
				if (pageIndex > 1)
					pageIndex--;
				else if (!historyList.isEmpty())
					pageIndex = (historyList.size() + pageSize - 1) / pageSize;
				listView.onLoadMoreComplete();
				progressLayout.hideProgress();
				refreshLayout.refreshComplete();
				if (isFirstTime) {
					progressLayout.showError();
				}
			}
		}, true);
	}
	
}
