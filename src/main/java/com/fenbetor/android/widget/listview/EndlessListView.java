package com.fenbetor.android.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list that asks its OnLoadMoreListener for the next page when the user scrolls to its end. It asks
 * once, then waits for onLoadMoreComplete(); after setCanLoadMore(false) it asks no more and its
 * footer says so. The footer stays in the list; setFooterVisible shows or hides what it shows.
 * A scroll listener set by the screen still gets every scroll event.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private OnScrollListener onScrollListener;
	private int scrollState = SCROLL_STATE_IDLE;
	private boolean canLoadMore = true;
	private boolean loading;
	private LinearLayout footerContent;
	private ProgressBar footerProgress;
	private TextView footerText;

	public EndlessListView(Context context) {
		super(context);
		init(context);
	}

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout footer = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setPadding(0, pad, 0, pad);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerContent.addView(footerProgress);
		footerText = new TextView(context);
		footerText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		footerText.setPadding(pad / 2, 0, 0, 0);
		footerContent.addView(footerText);
		footer.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		updateFooter();
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		updateFooter();
	}

	public void setFooterVisible(boolean visible) {
		footerContent.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Ends the page load that onLoadMore started; the end of the list may ask again. */
	public void onLoadMoreComplete() {
		loading = false;
		updateFooter();
	}

	private void updateFooter() {
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerText.setText(loading ? "正在加载..." : canLoadMore ? "上拉加载更多" : "没有更多了");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Only a scroll by the user asks; a layout pass alone (new rows, a footer change) does not.
		ListAdapter adapter = getAdapter();
		boolean hasRows = adapter != null && adapter.getCount() > getHeaderViewsCount() + getFooterViewsCount();
		if (scrollState != SCROLL_STATE_IDLE && hasRows && firstVisibleItem + visibleItemCount >= totalItemCount
				&& canLoadMore && !loading && onLoadMoreListener != null) {
			loading = true;
			updateFooter();
			onLoadMoreListener.onLoadMore();
		}
	}
}
