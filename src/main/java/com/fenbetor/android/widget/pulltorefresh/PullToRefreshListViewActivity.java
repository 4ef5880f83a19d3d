package com.fenbetor.android.widget.pulltorefresh;

import android.view.View;

import com.fenbetor.android.R;
import com.fenbetor.android.base.BaseActivity;

/**
 * Base of list screens: when the content holds a PullToRefreshView as main_pull_refresh_view, it is
 * kept in pullToRefreshView and its pulls call onHeaderRefresh / onFooterRefresh. These close the
 * header or footer at once; screens override them to load.
 */
public class PullToRefreshListViewActivity extends BaseActivity
		implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	protected PullToRefreshView pullToRefreshView;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View view = findViewById(R.id.main_pull_refresh_view);
		if (view instanceof PullToRefreshView) {
			pullToRefreshView = (PullToRefreshView) view;
			pullToRefreshView.setOnHeaderRefreshListener(this);
			pullToRefreshView.setOnFooterRefreshListener(this);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		view.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		view.onFooterRefreshComplete();
	}
}
