/*
 * Puts a header bar above and a footer bar below one scrolling child, and brings them into view by
 * scrolling this layout rather than the child. onInterceptTouchEvent takes over a drag once the
 * child can scroll no further that way and picks a direction. onTouchEvent then scrolls at half
 * the finger's distance, changes the bar text once a full bar height shows, and on release either
 * parks the bar and calls the matching listener or scrolls back to 0. The refreshing flag blocks
 * new pulls until onHeaderRefreshComplete or onFooterRefreshComplete clears it.
 */
package com.fenbetor.android.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list (or other scrolling view) with a header above and a footer below. Pulling down at its top
 * reveals the header and, released past it, asks the header listener to refresh; pulling up at its
 * bottom does the same with the footer to load more. onHeaderRefreshComplete / onFooterRefreshComplete
 * close them.
 */
public class PullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * 50dp in pixels, for example 100 px at density 2; it is both the bar height and the pull
	 * distance that arms a refresh.
	 */
	private final int barHeight;
	private final int touchSlop;
	private final TextView headerView;
	private final TextView footerView;
	private View contentView;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadMoreEnable = true;
	private boolean refreshing;
	/** 1 while the header is pulled down, -1 while the footer is pulled up, 0 otherwise. */
	private int direction;
	private float downY;
	private float lastY;
	private OnHeaderRefreshListener headerRefreshListener;
	private OnFooterRefreshListener footerRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = bar(context);
		footerView = bar(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		// A negative top margin of one bar height places the header just above the visible area,
		// so scrollY = -barHeight shows it exactly.
		params.topMargin = -barHeight;
		addView(headerView, params);
		showIdle();
	}

	private TextView bar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header is child 0 from the constructor, so index 1 is the first child from the
		// layout XML, whose canScrollVertically decides when a pull may start.
		contentView = getChildAt(1);
		// Added after inflation so that it sits after the content; it shows once the layout is
		// scrolled up to +barHeight.
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerRefreshListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadMoreEnable(boolean enable) {
		pullLoadMoreEnable = enable;
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		scrollTo(0, 0);
		showIdle();
	}

	public void onFooterRefreshComplete() {
		// Both bars share one scroll position and one refreshing flag, so closing the footer is
		// the same reset as closing the header.
		onHeaderRefreshComplete();
	}

	private void showIdle() {
		headerView.setText("下拉刷新");
		footerView.setText("上拉加载更多");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			direction = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && contentView != null) {
			float dy = ev.getY() - downY;
			// Only a drag longer than the touch slop counts, and only when the child is already at
			// its top (dy > 0) or bottom (dy < 0) and that pull is enabled; otherwise the child
			// keeps the events.
			if (dy > touchSlop && pullRefreshEnable && !contentView.canScrollVertically(-1)) {
				direction = 1;
			} else if (dy < -touchSlop && pullLoadMoreEnable && !contentView.canScrollVertically(1)) {
				direction = -1;
			}
			lastY = ev.getY();
		}
		// Once direction is set it stays set until the next ACTION_DOWN, so this keeps returning
		// true and the remaining events go to onTouchEvent.
		return direction != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (direction != 0) {
					// Half the finger movement, cut to an int: a 7 px move gives step 3 and
					// scrolls 3 px.
					int step = (int) ((ev.getY() - lastY) / 2);
					int scroll = getScrollY() - step;
					// lastY moves by only the consumed 6 px of that 7 px move, so the leftover 1
					// px is added to the next move instead of being lost.
					lastY += step * 2;
					// Clamping keeps a header pull at scrollY <= 0 and a footer pull at >= 0, so
					// dragging back cannot reveal the other bar.
					scroll = direction > 0 ? Math.min(0, scroll) : Math.max(0, scroll);
					scrollTo(0, scroll);
					boolean over = Math.abs(scroll) >= barHeight;
					headerView.setText(over ? "释放立即刷新" : "下拉刷新");
					footerView.setText(over ? "松开加载更多" : "上拉加载更多");
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing with at least one bar height showing, about 200 px of finger travel at
				// density 2, starts a refresh; less than that springs back unless a refresh is
				// already running.
				if (direction != 0 && Math.abs(getScrollY()) >= barHeight) {
					refreshing = true;
					// Parks the layout at exactly one bar height: -barHeight for the header
					// (direction 1), +barHeight for the footer (direction -1).
					scrollTo(0, -direction * barHeight);
					if (direction > 0) {
						headerView.setText("正在刷新...");
						if (headerRefreshListener != null) {
							headerRefreshListener.onHeaderRefresh(this);
						}
					} else {
						footerView.setText("正在加载...");
						if (footerRefreshListener != null) {
							footerRefreshListener.onFooterRefresh(this);
						}
					}
				} else if (!refreshing) {
					scrollTo(0, 0);
				}
				direction = 0;
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
