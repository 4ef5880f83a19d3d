/*
 * A two-child pull-to-refresh container. offset is the number of pixels the header and content are
 * pushed down. moveTo changes it by offsetting both views, and runs the status machine: INIT, then
 * PREPARE when a drag opens it, LOADING when a refresh starts, COMPLETE after refreshComplete, and
 * INIT again once offset returns to 0 outside loading. Touch handling decides in checkDrag whether
 * a gesture pulls, then moves the views with resistance while dragging. On release it either
 * starts a refresh or animates back through a ValueAnimator that also calls moveTo.
 */
package com.fenbetor.android.widget.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.fenbetor.android.R;

/**
 * Pull to refresh: a header above one content view. Pulling the content down while it shows its top
 * moves both; released past the refresh line (or, with setPullToRefresh(true), on crossing it) the
 * header stays and the PtrHandler's onRefreshBegin is called; refreshComplete() closes the header.
 */
public class PtrFrameLayout extends ViewGroup {
	/**
	 * Status constants, held in status.
	 */
	protected static final byte PTR_STATUS_INIT = 1;
	protected static final byte PTR_STATUS_PREPARE = 2;
	protected static final byte PTR_STATUS_LOADING = 3;
	protected static final byte PTR_STATUS_COMPLETE = 4;

	private int headerId;
	private int contentId;
	private float resistance = 1.7f;
	private float ratioOfHeaderHeightToRefresh = 1.2f;
	/**
	 * Durations are in milliseconds, used as ValueAnimator durations. The close-header duration
	 * applies after refreshComplete.
	 */
	private int durationToClose = 200;
	private int durationToCloseHeader = 1000;
	private boolean pullToRefresh = false;
	private boolean keepHeaderWhenRefresh = true;

	private View headerView;
	private View contentView;
	private PtrHandler ptrHandler;
	private byte status = PTR_STATUS_INIT;
	/**
	 * Pixels both views are pushed down from their laid-out place. It never goes below 0.
	 */
	private int offset;
	private boolean pullDisabled;
	private boolean disableWhenHorizontalMove;
	private final int touchSlop;
	private float downX;
	private float downY;
	private float lastY;
	private boolean dragging;
	private boolean horizontalMove;
	private ValueAnimator animator;

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PtrFrameLayout, 0, 0);
		headerId = a.getResourceId(R.styleable.PtrFrameLayout_ptr_header, 0);
		contentId = a.getResourceId(R.styleable.PtrFrameLayout_ptr_content, 0);
		resistance = a.getFloat(R.styleable.PtrFrameLayout_ptr_resistance, resistance);
		ratioOfHeaderHeightToRefresh = a.getFloat(R.styleable.PtrFrameLayout_ptr_ratio_of_header_height_to_refresh,
				ratioOfHeaderHeightToRefresh);
		durationToClose = a.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close, durationToClose);
		durationToCloseHeader = a.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close_header, durationToCloseHeader);
		pullToRefresh = a.getBoolean(R.styleable.PtrFrameLayout_ptr_pull_to_fresh, pullToRefresh);
		keepHeaderWhenRefresh = a.getBoolean(R.styleable.PtrFrameLayout_ptr_keep_header_when_refresh,
				keepHeaderWhenRefresh);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The child whose id matches ptr_header becomes the header.
			if (headerId != 0 && child.getId() == headerId) {
				headerView = child;
			} else if (contentId != 0 && child.getId() == contentId || contentId == 0 && child != headerView) {
				contentView = child;
			}
		}
	}

	public void setHeaderView(View header) {
		if (headerView != null) {
			removeView(headerView);
		}
		headerView = header;
		// Index 0 keeps the header first among the children. It wraps its height so its measured
		// height can serve as the refresh distance.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setPtrHandler(PtrHandler ptrHandler) {
		this.ptrHandler = ptrHandler;
	}

	/** With true a refresh starts as soon as the pull crosses the refresh line, not on release. */
	public void setPullToRefresh(boolean pullToRefresh) {
		this.pullToRefresh = pullToRefresh;
	}

	/** Blocks pulling, e.g. while the content is scrolled away from its top. */
	public void setPullDisabled(boolean pullDisabled) {
		this.pullDisabled = pullDisabled;
	}

	/** With true a gesture that starts sideways (a banner swipe) never pulls. */
	public void disableWhenHorizontalMove(boolean disable) {
		this.disableWhenHorizontalMove = disable;
	}

	public void autoRefresh() {
		if (status == PTR_STATUS_INIT) {
			startRefresh();
		}
	}

	public void refreshComplete() {
		if (status == PTR_STATUS_LOADING) {
			// Only a running refresh becomes COMPLETE. The header then shows the done state until
			// offset reaches 0.
			status = PTR_STATUS_COMPLETE;
			onHeaderUpdate(status, false);
		}
		// During a drag the header is not animated; the release closes it instead.
		if (!dragging) {
			animateTo(0, durationToCloseHeader);
		}
	}

	/** Subclasses show the pull state in their header; overThreshold: released now, it refreshes. */
	protected void onHeaderUpdate(byte status, boolean overThreshold) {
	}

	private int refreshLine() {
		// For example, a 60px header with a ratio of 1.2 gives a 72px pull to refresh.
		return (int) (headerView.getMeasuredHeight() * ratioOfHeaderHeightToRefresh);
	}

	private boolean canPull() {
		// A pull starts only when the content cannot scroll further up. A running refresh blocks a
		// new pull.
		return isEnabled() && !pullDisabled && headerView != null && contentView != null
				&& status != PTR_STATUS_LOADING && PtrDefaultHandler.checkContentCanBePulledDown(contentView);
	}

	/** Decides on a move whether this gesture pulls the header. */
	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Once a gesture has gone sideways past the touch slop it stays horizontal until the next
		// ACTION_DOWN, and never pulls.
		if (disableWhenHorizontalMove && !horizontalMove && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			horizontalMove = true;
		}
		// A mostly vertical move past the slop starts a drag either downward when pulling is
		// allowed, or in either direction when the header is already partly open and no refresh
		// runs.
		if (!horizontalMove && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)
				&& (dy > 0 && canPull() || offset > 0 && status != PTR_STATUS_LOADING)) {
			dragging = true;
			lastY = ev.getY();
			// Dragging takes over from any open or close animation that is running.
			if (animator != null) {
				animator.cancel();
			}
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				dragging = false;
				horizontalMove = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				// Returning true once a drag starts steals the rest of the gesture from the child.
				return checkDrag(ev);
			default:
				return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				dragging = false;
				horizontalMove = false;
				// Claims the gesture when no child did, so later moves still arrive here.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragging || checkDrag(ev)) {
					// The finger distance is divided by resistance, and lastY advances only by the
					// distance used, so the remainder carries over. A 20px move at 1.7 gives a
					// step of 11, and lastY advances 18.7.
					int step = (int) ((ev.getY() - lastY) / resistance);
					lastY += step * resistance;
					moveTo(offset + step);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					onRelease();
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}

	private void onRelease() {
		// A release past the refresh line from PREPARE starts the refresh.
		if (status == PTR_STATUS_PREPARE && offset >= refreshLine()) {
			startRefresh();
		} else if (status == PTR_STATUS_LOADING && keepHeaderWhenRefresh) {
			animateTo(headerView.getMeasuredHeight(), durationToClose);
		} else {
			animateTo(0, durationToClose);
		}
	}

	private void startRefresh() {
		status = PTR_STATUS_LOADING;
		onHeaderUpdate(status, true);
		// Posted so the opening animation runs after the current touch or call has finished. It is
		// skipped if a drag is active or the refresh has already ended.
		post(new Runnable() {
			@Override
			public void run() {
				if (status == PTR_STATUS_LOADING && !dragging) {
					animateTo(keepHeaderWhenRefresh ? headerView.getMeasuredHeight() : 0, durationToClose);
				}
			}
		});
		if (ptrHandler != null) {
			// The handler is called at once, before the header has animated open.
			ptrHandler.onRefreshBegin(this);
		}
	}

	private void moveTo(float to) {
		// Values below 0 are clamped, so pushing up never moves the header above its rest
		// position.
		int target = Math.max(0, (int) to);
		int delta = target - offset;
		if (delta != 0 && headerView != null && contentView != null) {
			offset = target;
			// Offsetting both views moves them without a new layout pass. onLayout adds offset so
			// a later layout keeps the same place.
			headerView.offsetTopAndBottom(delta);
			contentView.offsetTopAndBottom(delta);
			invalidate();
		}
		// Only a drag turns INIT into PREPARE. Any status except LOADING falls back to INIT at
		// offset 0, which refreshes the header text.
		if (status == PTR_STATUS_INIT && offset > 0 && dragging) {
			status = PTR_STATUS_PREPARE;
		} else if (offset == 0 && status != PTR_STATUS_LOADING && status != PTR_STATUS_INIT) {
			status = PTR_STATUS_INIT;
			onHeaderUpdate(status, false);
		}
		// While dragging in PREPARE the header is told whether a release would refresh. With
		// pullToRefresh, crossing the line starts the refresh at once.
		if (status == PTR_STATUS_PREPARE && dragging) {
			boolean over = offset >= refreshLine();
			onHeaderUpdate(status, over);
			if (over && pullToRefresh) {
				startRefresh();
			}
		}
	}

	private void animateTo(int to, int duration) {
		if (animator != null) {
			animator.cancel();
		}
		// Already at the target, so moveTo runs directly and the status reset at 0 still happens
		// without an animation.
		if (to == offset) {
			moveTo(to);
			return;
		}
		animator = ValueAnimator.ofInt(offset, to);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = getPaddingTop() + getPaddingBottom();
		if (headerView != null) {
			// The header is measured with no height limit, so its natural height defines the
			// refresh distance.
			measureChild(headerView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		if (contentView != null) {
			measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
			width += contentView.getMeasuredWidth();
			height += contentView.getMeasuredHeight();
		}
		// Own size comes from the content plus padding. The header is not counted because it sits
		// above the content.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		// The header's bottom edge meets the content's top. Both move down by offset, so the
		// header is above the top edge when offset is 0.
		int top = getPaddingTop() + offset;
		if (headerView != null) {
			headerView.layout(left, top - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top);
		}
		if (contentView != null) {
			contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
		}
	}
}
