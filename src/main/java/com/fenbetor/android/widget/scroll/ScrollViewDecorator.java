package com.fenbetor.android.widget.scroll;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Gives a ScrollView an elastic edge: dragged on past its top or bottom, its content follows at half
 * the finger's distance and springs back when released.
 */
public class ScrollViewDecorator {

	public static void decorate(final ScrollView scrollView) {
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			private float lastY = Float.NaN;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View content = scrollView.getChildAt(0);
				if (content == null) {
					return false;
				}
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_MOVE:
						float y = event.getY();
						float dy = Float.isNaN(lastY) ? 0 : y - lastY;
						lastY = y;
						float shift = content.getTranslationY();
						boolean atTop = !scrollView.canScrollVertically(-1);
						boolean atBottom = !scrollView.canScrollVertically(1);
						if (shift != 0 || atTop && dy > 0 || atBottom && dy < 0) {
							float next = shift + dy / 2;
							// Once dragged back past the resting place the ScrollView scrolls again.
							if (shift > 0 && next < 0 || shift < 0 && next > 0) {
								next = 0;
							}
							content.setTranslationY(next);
							return next != 0;
						}
						return false;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						lastY = Float.NaN;
						content.animate().translationY(0).setDuration(300).start();
						return false;
				}
				return false;
			}
		});
	}
}
