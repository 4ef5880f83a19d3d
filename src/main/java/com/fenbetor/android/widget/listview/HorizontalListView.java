/*
 * Lays out every adapter row side by side and scrolls them by moving the children, not by
 * scrolling the canvas. offset is how far the content is shifted left. onLayout places the
 * children at paddingLeft minus offset and sums contentWidth. moveTo clamps offset to the range 0
 * to maxOffset and slides every child by the change. A GestureDetector fed from dispatchTouchEvent
 * drives drags, flings (through the Scroller and computeScroll) and taps. A change in the
 * adapter's data rebuilds all children.
 */
package com.fenbetor.android.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.fenbetor.android.R;

/**
 * A list laid out in a row: the adapter's views side by side (dividerWidth apart, android:divider
 * drawn between), dragged or flung sideways, a tap on one calling the OnItemClickListener.
 * Meant for short lists: every row is built.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int dividerWidth;
	private Drawable divider;
	/**
	 * Pixels the row is shifted left, kept between 0 and maxOffset() by moveTo.
	 */
	private int offset;
	/**
	 * Total width of the rows plus the gaps between them, recomputed in each onLayout. It is 0
	 * until the first layout.
	 */
	private int contentWidth;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
				divider == null ? 0 : Math.max(divider.getIntrinsicWidth(), 0));
		a.recycle();
		setWillNotDraw(false);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling. Returning true lets the detector receive the
				// rest of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A mostly sideways drag stops the parent from taking the touch stream, for
				// example a vertically scrolling parent.
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left, which raises offset and moves
				// the rows left.
				moveTo((int) (offset + distanceX));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling velocity is negated so that a leftward fling raises offset. The
				// Scroller is bounded to 0 to maxOffset, and computeScroll applies each step.
				scroller.fling(offset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Hit-tests only x. The child index is used as the adapter position.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter starts scrolled to the beginning.
		offset = 0;
		rebuild();
	}

	private void rebuild() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// Every row is created fresh with no recycled view, so the cost grows with the
				// adapter's count.
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Rows without layout params wrap their width and fill the height.
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// The child's left edge plus offset minus paddingLeft is its x position inside the
			// content. Moving to that offset brings the child to the left padding, limited by
			// maxOffset.
			moveTo(getChildAt(position).getLeft() + offset - getPaddingLeft());
		}
	}

	private int maxOffset() {
		// Scroll range: content width minus the inner width. For example, three 100px rows with a
		// 10px divider give 320; with an inner width of 200 the range is 120. Content narrower
		// than the view gives 0.
		return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private void moveTo(int newOffset) {
		// Clamps first, so callers can pass any value. Children move by the difference only.
		newOffset = Math.max(0, Math.min(newOffset, maxOffset()));
		int delta = newOffset - offset;
		offset = newOffset;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(-delta);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			moveTo(scroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A fixed width is measured exactly. Any other width lets the row take its natural
			// width.
			int childWidthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Width is whatever the parent offers. Height is the tallest row plus vertical padding.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children start at the left padding shifted by offset, so a relayout keeps the current
		// scroll position.
		int x = getPaddingLeft() - offset;
		int top = getPaddingTop();
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			// The divider gap is added after each row except the last, so contentWidth has no
			// trailing gap.
			int step = child.getMeasuredWidth() + (i < getChildCount() - 1 ? dividerWidth : 0);
			x += step;
			contentWidth += step;
		}
		// If the rows shrank, offset is pulled back so that the row's end does not leave empty
		// space.
		if (offset > maxOffset()) {
			moveTo(maxOffset());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (divider != null && dividerWidth > 0) {
			// The divider is drawn in the gap right of each child except the last, over the
			// child's full height.
			for (int i = 0; i < getChildCount() - 1; i++) {
				View child = getChildAt(i);
				divider.setBounds(child.getRight(), child.getTop(), child.getRight() + dividerWidth, child.getBottom());
				divider.draw(canvas);
			}
		}
	}
}
