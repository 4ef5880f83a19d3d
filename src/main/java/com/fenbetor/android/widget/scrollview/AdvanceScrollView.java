package com.fenbetor.android.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its OnScrollChangedListener the scroll offset on every change.
 * initScrollListener() also reports the offset where a fling comes to rest after the finger lifts.
 */
public class AdvanceScrollView extends ScrollView {
	public interface OnScrollChangedListener {
		void onScrollChanged(int y);
	}

	private OnScrollChangedListener onScrollChangedListener;

	public AdvanceScrollView(Context context) {
		super(context);
	}

	public AdvanceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	public void initScrollListener() {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					postDelayed(new SettleCheck(getScrollY()), 50);
				}
				return false;
			}
		});
	}

	/** Reports the offset once it stops changing. */
	private class SettleCheck implements Runnable {
		private final int lastY;

		SettleCheck(int lastY) {
			this.lastY = lastY;
		}

		@Override
		public void run() {
			if (getScrollY() != lastY) {
				postDelayed(new SettleCheck(getScrollY()), 50);
			} else if (onScrollChangedListener != null) {
				onScrollChangedListener.onScrollChanged(lastY);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(t);
		}
	}
}
