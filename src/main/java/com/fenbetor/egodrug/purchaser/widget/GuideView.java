/*
 * Builds a full-window overlay that dims the activity outside a circle over a target view, and
 * places a custom guide view just below that target. The Builder creates the GuideView at once and
 * its setters write straight into that instance, so build() returns the object already configured.
 * show() adds the custom view and attaches the overlay to the window's decor view; hide() detaches
 * it. Placement and drawing both use window coordinates from getLocationInWindow, so the hole
 * appears only once the target has a non-zero width when the overlay draws.
 */
package com.fenbetor.egodrug.purchaser.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide laid over the whole activity: the background colour covers the screen except a circle
 * around the target view, the guide views added to it are shown on top, and a tap anywhere calls
 * the click callback. show() puts it on the window, hide() takes it off.
 */
public class GuideView extends FrameLayout {

    public enum MyShape {
        CIRCULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private final Activity activity;
    private View targetView;
    private View customGuideView;
    private MyShape shape = MyShape.CIRCULAR;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path holePath = new Path();
    private OnClickCallback onClickCallback;

    private GuideView(Activity activity) {
        super(activity);
        this.activity = activity;
        // FrameLayout skips onDraw by default; clearing this flag lets the dimmed background and
        // the hole be painted.
        setWillNotDraw(false);
        backgroundPaint.setColor(Color.argb(0xAA, 0, 0, 0));
        // Setting a listener makes the overlay clickable, so it takes the touches that reach it
        // and the activity below gets none while it is shown, even with no callback set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallback != null) {
                    onClickCallback.onClickedGuideView();
                }
            }
        });
    }

    public void show() {
        // Already attached: a second show() adds nothing.
        if (getParent() != null) {
            return;
        }
        // The parent check keeps the custom view from being added twice, since a view that already
        // has a parent cannot be added again.
        if (customGuideView != null && customGuideView.getParent() == null) {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
            if (targetView != null) {
                int[] target = new int[2];
                targetView.getLocationInWindow(target);
                // Puts the guide's top-left at the target's bottom-left. For example, a target at
                // window (40, 300) with height 60 puts the guide at left 40, top 360. These window
                // coordinates work as margins because the overlay fills the decor view from the
                // window origin.
                params.leftMargin = target[0];
                params.topMargin = target[1] + targetView.getHeight();
            }
            addView(customGuideView, params);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused across draws, so it is cleared each time; with no target, a
        // zero-width target or another shape it stays empty.
        holePath.reset();
        if (targetView != null && targetView.getWidth() > 0 && shape == MyShape.CIRCULAR) {
            int[] target = new int[2];
            int[] self = new int[2];
            targetView.getLocationInWindow(target);
            getLocationInWindow(self);
            // Subtracting the overlay's own window position turns the target's window coordinates
            // into this canvas's local ones.
            float cx = target[0] - self[0] + targetView.getWidth() / 2f;
            float cy = target[1] - self[1] + targetView.getHeight() / 2f;
            // The radius is half the longer side, so a 100x60 target gets a circle of radius 50
            // whose diameter matches its width.
            float radius = Math.max(targetView.getWidth(), targetView.getHeight()) / 2f;
            holePath.addCircle(cx, cy, radius, Path.Direction.CW);
        }
        // Inverse fill paints everything outside the path and leaves the circle clear; an empty
        // path under inverse fill paints the whole view.
        holePath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(holePath, backgroundPaint);
    }

    public static class Builder {
        /**
         * The setters change this instance directly, so calls made after build() still reach the
         * returned view.
         */
        private final GuideView guideView;

        private Builder(Activity activity) {
            guideView = new GuideView(activity);
        }

        public static Builder newInstance(Activity activity) {
            return new Builder(activity);
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View customGuideView) {
            guideView.customGuideView = customGuideView;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.backgroundPaint.setColor(color);
            return this;
        }

        public Builder setOnClickListener(OnClickCallback callback) {
            guideView.onClickCallback = callback;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
