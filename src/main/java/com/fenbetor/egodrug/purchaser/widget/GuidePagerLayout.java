/*
 * Blocks horizontal swipes in a direction the owner has switched off, by swallowing move events
 * before the children see them. setCanScrollLeft and setCanScrollRight toggle each direction.
 * dispatchTouchEvent compares each move with the last X that was let through.
 */
package com.fenbetor.egodrug.purchaser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Purpose: 引导页使用的布局
 */
public class GuidePagerLayout extends RelativeLayout{
    private float lastX;//上一次滑动的X坐标
    private boolean canScrollLeft = true;//是否能向左滚动
    private boolean canScrollRight = true;//是否能向右滚动



    public GuidePagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float motionValue = ev.getX() - lastX;   //Value for scrolling direction; negative is right;positive is left

                // A blocked move returns true without dispatching the event and keeps lastX
                // unchanged. For example, with right scrolling off, a drag from 100 to 90 is
                // swallowed, and later moves are still measured from 100.
                if((motionValue < 0 && !canScrollRight) || (motionValue > 0 && !canScrollLeft)){
                    return true;
                }

                lastX = ev.getX();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCanScrollLeft(boolean canScrollLeft) {
        this.canScrollLeft = canScrollLeft;
    }

    public void setCanScrollRight(boolean canScrollRight) {
        this.canScrollRight = canScrollRight;
    }
}
