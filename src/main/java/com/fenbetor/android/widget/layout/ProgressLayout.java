package com.fenbetor.android.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbetor.android.R;

/**
 * Wraps a screen's content and shows one of: the content, a progress view, an error view whose tap
 * calls the OnRetryListener, or an empty view. The views come from progressLayout / errorLayout /
 * emptyLayout when given, otherwise a spinner or a line of text (progressHint, errorHint, emptyHint).
 * Hidden content stays laid out (invisible), so pages of a pager inside it exist when the first reply comes.
 */
public class ProgressLayout extends FrameLayout {
	public interface OnRetryListener {
		void onRetry();
	}

	private static final int CONTENT = 0;
	private static final int PROGRESS = 1;
	private static final int ERROR = 2;
	private static final int EMPTY = 3;

	private final View[] stateViews = new View[4];
	private int state = CONTENT;
	private OnRetryListener retryListener;

	public ProgressLayout(Context context) {
		this(context, null);
	}

	public ProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressLayout);
		String progressHint = a.getString(R.styleable.ProgressLayout_progressHint);
		String errorHint = a.getString(R.styleable.ProgressLayout_errorHint);
		String emptyHint = a.getString(R.styleable.ProgressLayout_emptyHint);
		stateViews[PROGRESS] = stateView(a.getResourceId(R.styleable.ProgressLayout_progressLayout, 0),
				progressHint == null ? "正在加载..." : progressHint, true, R.id.tv_progress);
		stateViews[ERROR] = stateView(a.getResourceId(R.styleable.ProgressLayout_errorLayout, 0),
				errorHint == null ? "加载失败，点击重试" : errorHint, false, R.id.tv_error);
		stateViews[EMPTY] = stateView(a.getResourceId(R.styleable.ProgressLayout_emptyLayout, 0),
				emptyHint == null ? "暂无数据" : emptyHint, false, R.id.tv_empty);
		a.recycle();
		stateViews[ERROR].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retryListener != null) {
					retryListener.onRetry();
				}
			}
		});
	}

	private View stateView(int layoutId, String hint, boolean spinner, int id) {
		View view;
		if (layoutId != 0) {
			view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		} else {
			LinearLayout box = new LinearLayout(getContext());
			box.setOrientation(LinearLayout.VERTICAL);
			box.setGravity(Gravity.CENTER);
			if (spinner) {
				box.addView(new ProgressBar(getContext()));
			}
			TextView text = new TextView(getContext());
			text.setText(hint);
			text.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			box.addView(text);
			view = box;
		}
		view.setId(id);
		view.setClickable(true);
		view.setVisibility(GONE);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	public void setRetryListener(OnRetryListener retryListener) {
		this.retryListener = retryListener;
	}

	public void showContent() {
		switchState(CONTENT);
	}

	public void showProgress() {
		switchState(PROGRESS);
	}

	/** Leaves the progress view for the content; an error or empty view stays. */
	public void hideProgress() {
		if (state == PROGRESS) {
			switchState(CONTENT);
		}
	}

	public void showError() {
		switchState(ERROR);
	}

	public void showEmpty() {
		switchState(EMPTY);
	}

	private void switchState(int newState) {
		state = newState;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childState = CONTENT;
			for (int s = PROGRESS; s <= EMPTY; s++) {
				if (child == stateViews[s]) {
					childState = s;
				}
			}
			child.setVisibility(childState == newState ? VISIBLE : childState == CONTENT ? INVISIBLE : GONE);
		}
	}
}
