/*
 * Shows text on a background built by RoundViewDelegate. The view makes the delegate while it is
 * constructed and hands it its own XML attributes. It then asks the delegate to rebuild the
 * background whenever a layout changes the height that the corner radius depends on.
 */
package com.fenbetor.android.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView on a rounded background whose colours are set in XML (rv_...) or through getDelegate().
 */
public class RoundTextView extends TextView {
	private final RoundViewDelegate delegate;

	public RoundTextView(Context context) {
		this(context, null);
	}

	public RoundTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		delegate = new RoundViewDelegate(this, context, attrs);
		// Applies the rounded background only when an rv_ attribute was given, so a plain view
		// keeps its XML background.
		if (delegate.styled) {
			delegate.setBgSelector();
		}
	}

	public RoundViewDelegate getDelegate() {
		return delegate;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before the first layout the size is 0, so the view measures normally. After that, both
		// sides are measured exactly at the larger current side, which makes the view square.
		if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
			int spec = MeasureSpec.makeMeasureSpec(Math.max(getWidth(), getHeight()), MeasureSpec.EXACTLY);
			super.onMeasure(spec, spec);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The half-height radius depends on the current height, so the background is rebuilt after
		// each layout.
		if (delegate.isRadiusHalfHeight()) {
			delegate.setBgSelector();
		}
	}
}
