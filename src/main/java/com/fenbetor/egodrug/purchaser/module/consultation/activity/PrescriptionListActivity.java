/*
 * Shows the user's prescriptions as a paged list with pull-to-refresh and load-more. Each trigger
 * sets pageIndex and calls loadPrescriptions, which sends that page with a limit of 20. On success
 * the callback replaces the items for page 1, appends them otherwise and switches load-more on or
 * off; on failure it steps pageIndex back. Only the first load and retry use the full-screen
 * progress and error states, while pull-to-refresh and load-more keep the list shown.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.PrescriptionRequests;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.model.ConsultPrescriptionModel;
import com.fenbetor.egodrug.purchaser.module.consultation.adapter.PrescriptionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrescriptionListActivity extends BaseActivity {
	private ProgressLayout progressLayout;
	private EndlessListView listView;
	private View emptyView;
	private List<ConsultPrescriptionModel> prescriptions = new ArrayList<>();
	private PrescriptionAdapter adapter;
	private AlertView alertDialog;
	private PtrClassicFrameLayout ptrLayout;

	/**
	 * 1-based number of the page last asked for; the refresh, retry and load-more triggers write
	 * it, and loadPrescriptions reads it.
	 */
	private int pageIndex;
	private final int pageSize = 20;

	public static void enterActivity(Context context) {
		Intent intent = new Intent(context, PrescriptionListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription_list);

		initState();
		initViews();
		initListeners();

		pageIndex = 1;
		// With isInit true the progress view covers the screen until the reply arrives, and a
		// failure leaves it in the error state whose retry runs onRetry.
		loadPrescriptions(true);
	}

	private void initState() {

	}

	private void initViews() {
		showModuleTitle("我的处方");

		progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
		listView = (EndlessListView) findViewById(R.id.lv_prescription);
		adapter = new PrescriptionAdapter(mContext, prescriptions);
		listView.setAdapter(adapter);
		emptyView = findViewById(R.id.lay_empty);
		ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.lay_ptr);
	}

	private void initListeners() {
		progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
			@Override
			public void onRetry() {
				pageIndex = 1;
				loadPrescriptions(true);
			}
		});

		listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Advanced before the request, since the request reads the field.
				pageIndex = pageIndex + 1;
				loadPrescriptions(false);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes prescriptions, the same list the adapter shows; an item whose
				// prescriptionInfoId is 0 opens nothing.
				ConsultPrescriptionModel data = prescriptions.get(position);
				if (data != null && data.getPrescriptionInfoId() != 0) {
					PrescriptionDetailActivity.enterActivity(
							PrescriptionListActivity.this, data.getPrescriptionInfoId(),
							PrescriptionDetailActivity.TYPE_ME);
				}
			}
		});
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pageIndex = 1;
				// Passing false keeps the list visible while the pull header shows progress;
				// refreshComplete in the callback ends the header.
				loadPrescriptions(false);
			}
		});
	    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pulling is allowed only when the first row sits exactly at the top or no row is
				// drawn yet, so a downward drag made while scrolled into the list scrolls instead
				// of refreshing.
				if (firstVisibleItem == 0) {
					View topChildView = listView.getChildAt(0);
					if (topChildView == null || topChildView.getTop() == 0) {
						ptrLayout.setPullDisabled(false);
						return;
					}
				}
				ptrLayout.setPullDisabled(true);
			}
		});
	}

	private void loadPrescriptions(final boolean isInit) {
		Map<String, Object> inMap = new HashMap<>();
		// The page is copied when the request is sent, so the callback works on the page this
		// request asked for even if a trigger changes pageIndex while it is in flight.
		final int requestPage = pageIndex;
		inMap.put("page", requestPage);
		inMap.put("limit", pageSize);

		if (isInit) {
			progressLayout.showProgress();
		}

		PrescriptionRequests.findPrescriptionOrders(inMap, new JsonResponseCallback(mContext) {
			@Override
			public void onSuccess(ResponseEntity response) {
				if (response.getReturnCode() == 1) {
					if (isInit) {
						progressLayout.showContent();
					}

					List<ConsultPrescriptionModel> tempList = response.getList();
					if (tempList == null) {
						tempList = new ArrayList<>();
					}
					// The page sent with the request is used, so a page-1 response clears the
					// items shown so far.
					if (requestPage == 1) {
						prescriptions.clear();
					}
					prescriptions.addAll(tempList);
					// 是否能加载更多的数据
					if (tempList.size() < pageSize) {
						listView.setCanLoadMore(false);
					} else {
						listView.setCanLoadMore(true);
					}
					// When no items are left, the empty view is shown instead of the list. The list
					// changed either way, so the adapter is told either way.
					adapter.notifyDataSetChanged();
					if (prescriptions.size() <= 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}

				} else {
					if (isInit) {
						progressLayout.showError();
					}
					// The load-more trigger has already advanced pageIndex, so it is stepped back
					// here. A failed request for page 3 sets pageIndex to 2, and the next
					// load-more asks for page 3 again. The equality check keeps a newer refresh
					// that set page 1 from being undone.
					if (requestPage > 1 && pageIndex == requestPage) {
						pageIndex = requestPage - 1;
					}
					makeToast(response.getReturnMsg());
				}

				// Runs on both success branches, so the pull header stops whether or not data came
				// back.
				ptrLayout.refreshComplete();
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				if (isInit) {
					progressLayout.showError();
				}
				// Same rollback as for a non-1 return code, here for failures that Volley reports.
				if (requestPage > 1 && pageIndex == requestPage) {
					pageIndex = requestPage - 1;
				}
				ptrLayout.refreshComplete();
			}
		});
	}

	public void refresh() {
		// Reloads page 1 without the full-screen progress view, and the reply replaces the shown
		// list.
		pageIndex = 1;
		loadPrescriptions(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		//将新处方状态设为false
		UserSession.getInstance().setNewPrescription(false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the dialog is showing, Back closes only the dialog and
		// does not leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
