package com.fenbetor.egodrug.purchaser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The content of the shop page inside its scroll view. It watches each touch so that the pages
 * it holds can tell a tap from a scroll: canClick() is false when the finger moved beyond the
 * touch slop, or the parent scroll view scrolled, since the touch went down.
 */
public class ScrollDispatchLayout extends FrameLayout {

    private final int touchSlop;
    private View parentView;
    private float downX, downY;
    private int downScrollY;
    private boolean moved;

    public ScrollDispatchLayout(Context context) {
        this(context, null);
    }

    public ScrollDispatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The scroll view this layout sits in.
     */
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                downScrollY = parentView == null ? 0 : parentView.getScrollY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawX() - downX) > touchSlop || Math.abs(ev.getRawY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean canClick() {
        if (moved) {
            return false;
        }
        return parentView == null || parentView.getScrollY() == downScrollY;
    }
}
