/*
 * Gives PtrFrameLayout a built-in header: a small spinner and a line of text, set as the header in
 * every constructor. The frame calls onHeaderUpdate as the pull changes. The method shows the
 * spinner only while loading and picks the text from the status and from whether a release would
 * refresh.
 */
package com.fenbetor.android.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A PtrFrameLayout with the classic header: a line telling to pull, to release, that it refreshes
 * (with a spinner) or that it is done.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
	private ProgressBar progressBar;
	private TextView stateText;

	public PtrClassicFrameLayout(Context context) {
		super(context);
		initHeader(context);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}

	private void initHeader(Context context) {
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, pad, 0, pad);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		header.addView(progressBar);
		stateText = new TextView(context);
		stateText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		stateText.setPadding(pad / 2, 0, 0, 0);
		stateText.setText("下拉刷新");
		header.addView(stateText);
		// setHeaderView adds the header as child 0. That happens before any XML children, so
		// onFinishInflate then leaves it out when choosing the content.
		setHeaderView(header);
	}

	@Override
	protected void onHeaderUpdate(byte status, boolean overThreshold) {
		// The spinner is shown only in the loading status.
		progressBar.setVisibility(status == PTR_STATUS_LOADING ? View.VISIBLE : View.GONE);
		if (status == PTR_STATUS_LOADING) {
			stateText.setText("正在刷新...");
		} else if (status == PTR_STATUS_COMPLETE) {
			stateText.setText("刷新完成");
		} else {
			// In the initial and prepare statuses the text says whether releasing now would
			// refresh. Returning to offset 0 resets it with false.
			stateText.setText(overThreshold ? "释放立即刷新" : "下拉刷新");
		}
	}
}
