/*
 * Shows a looping loading animation: a shape moves down and back up while an indicator below it
 * narrows and widens, with an optional prompt text. The layout is built in onFinishInflate, which
 * the platform calls after XML inflation and the one-argument constructor calls itself; the other
 * constructors only read the text and text style attributes. playExitAnimation and
 * playEnterAnimation start each other from their end listeners, and each exit step also changes
 * the shape, so once started the loop runs until cancelAnimations strips those listeners.
 * Visibility and window attach state start and stop the loop through scheduleHide and
 * cancelAnimations.
 */
package com.fenbetor.android.widget.loading;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.R;

public class LoadingView extends FrameLayout{

    /**
     * Distance in pixels the shape travels; being static, it is shared by all instances and
     * overwritten by each onFinishInflate with 54dp in pixels.
     */
    private static float offsetPx = 200f;

    private ShapeLoadingView shapeView;
    private ImageView indicationView;
    private TextView promptView;

    private AnimatorSet enterAnimator;
    private AnimatorSet exitAnimator;
    private AnimatorSet pendingAnimator = null;
    /**
     * Set when the view leaves the window so the loop can be restarted on the next attach.
     */
    private boolean restartOnAttach = false;


    private String loadingText;
    private int textAppearance;// 文本字体样式

    /**
     * Starts the loop with its exit phase, which moves the shape down by offsetPx.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            playExitAnimation();
        }
    };

    /**
     * 插值器因子
     */
    public float interpolatorFactor = 1.2f;


    /**
     * Calls onFinishInflate directly, as no inflater does so for a view built in code; this builds
     * the child views and schedules the first run.
     */
    public LoadingView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        readAttributes(context,attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The TypedArray is recycled after reading, as the platform requires; a missing text
        // appearance becomes -1, which onFinishInflate takes as keeping the layout's own text
        // style.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
        loadingText = typedArray.getString(R.styleable.LoadingView_loadingText);
        textAppearance = typedArray.getResourceId(R.styleable.LoadingView_loadingTextAppearance,-1);
        typedArray.recycle();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context,attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context,attrs);
    }

    /*根据手机分辨率dp转px从*/
    public int dipToPx(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 54dp at density 2.75
        // gives 148.5 + 0.5 = 149.
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated without a parent, then added below with wrap-content params centered in this
        // frame.
        View view = (View) LayoutInflater.from(getContext()).inflate(R.layout.load_view,null);
        offsetPx = dipToPx(54f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        shapeView = (ShapeLoadingView) view.findViewById(R.id.shapeLoadingView);
        indicationView = (ImageView) view.findViewById(R.id.indication);
        promptView = (TextView) view.findViewById(R.id.promptTV);
        if (textAppearance != -1) {
            promptView.setTextAppearance(getContext(), textAppearance);
        }
        setLoadingText(loadingText);
        addView(view,params);
        // Starts the first loop 900 ms after the content is built.
        scheduleHide(900);
    }

    private void scheduleHide(long delay) {
        // Does nothing while either animator set is running, so repeated visibility changes cannot
        // start a second overlapping loop.
        if ((exitAnimator != null && exitAnimator.isRunning())
                || (enterAnimator != null && enterAnimator.isRunning())) {
            return;
        }
        // Removing any pending post first keeps at most one start queued.
        removeCallbacks(hideRunnable);
        if(delay > 0){
            this.postDelayed(hideRunnable,delay);
        }else{
            post(hideRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop while off screen; the flag lets onAttachedToWindow restart it.
        cancelAnimations();
        restartOnAttach = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when visible; the flag is cleared either way so one detach leads to at
        // most one restart.
        if (restartOnAttach && getVisibility() == View.VISIBLE) {
            scheduleHide(200);
        }
        restartOnAttach = false;
    }

    private void cancelAnimations() {
        if (pendingAnimator != null) {
            if (pendingAnimator.isRunning()) {
                pendingAnimator.cancel();
            }
            pendingAnimator = null;
        }
        if (enterAnimator != null) {
            // Listeners are removed before cancel, because cancel also ends the set and the end
            // listener would otherwise start the other phase again; child listeners are stripped
            // too.
            enterAnimator.removeAllListeners();
            if (enterAnimator.isRunning()) {
                enterAnimator.cancel();
            }
            for (Animator animator : enterAnimator.getChildAnimations()) {
                animator.removeAllListeners();
            }
        }
        if (exitAnimator != null) {
            exitAnimator.removeAllListeners();
            if (exitAnimator.isRunning()) {
                exitAnimator.cancel();
            }
            for (Animator animator : exitAnimator.getChildAnimations()) {
                animator.removeAllListeners();
            }
        }
        removeCallbacks(hideRunnable);
    }

    @Override
    public void setVisibility(int visibility) {
        // Making the view visible restarts the loop after 200 ms; any other value stops it and
        // drops the pending start.
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            scheduleHide(200);
        } else {
            cancelAnimations();
        }
    }

    public void setLoadingText(CharSequence loadingText) {
        // Empty or null text hides the prompt so it takes no space.
        if (TextUtils.isEmpty(loadingText)) {
            promptView.setVisibility(View.GONE);
        } else {
            promptView.setVisibility(View.VISIBLE);
        }
        promptView.setText(loadingText);
    }

    /**
     * Rise phase: over 500 ms the shape moves from offsetPx back to 0 while turning, and the
     * indicator widens from 0.2 to full width; its end starts the exit phase.
     */
    public void playEnterAnimation() {

        ObjectAnimator translateY = ObjectAnimator.ofFloat(shapeView, "translationY",
                new float[]{LoadingView.offsetPx, 0f});
        ObjectAnimator scale = ObjectAnimator.ofFloat(indicationView, "scaleX",
                new float[]{0.2f, 1f});
        ObjectAnimator rotation = null;
        // The turn depends on the current shape: rectangles turn to -120 degrees, circles and
        // triangles to 180.
        switch (shapeView.getShape()) {
            case SHAPE_RECT:
                rotation = ObjectAnimator.ofFloat(shapeView, "rotation",
                        new float[]{0f, -120f});
                break;
            case SHAPE_CIRCLE:
                rotation = ObjectAnimator.ofFloat(shapeView, "rotation",
                        new float[]{0f, 180f});
                break;
            case SHAPE_TRIANGLE:
                rotation = ObjectAnimator.ofFloat(shapeView, "rotation",
                        new float[]{0f, 180f});
                break;
        }
        translateY.setDuration(500);
        rotation.setDuration(500);
        // interpolatorFactor above 1 makes the slowdown near the top stronger than the default
        // decelerate curve.
        translateY.setInterpolator(new DecelerateInterpolator(interpolatorFactor));
        rotation.setInterpolator(new DecelerateInterpolator(interpolatorFactor));
        enterAnimator = new AnimatorSet();
        // The set's 500 ms duration is applied to every child, including the scale animator, which
        // has none of its own.
        enterAnimator.setDuration(500);
        enterAnimator.playTogether(translateY, rotation, scale);
        enterAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                playExitAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        enterAnimator.start();
    }

    /**
     * Fall phase: over 500 ms the shape accelerates down by offsetPx while the indicator narrows
     * to 0.2; its end changes the shape and starts the rise phase, closing the loop.
     */
    public void playExitAnimation() {
        ObjectAnimator translateY = ObjectAnimator.ofFloat(shapeView, "translationY",
                new float[]{0f, LoadingView.offsetPx});
        ObjectAnimator scale = ObjectAnimator.ofFloat(indicationView, "scaleX",
                new float[]{1f, 0.2f});
        translateY.setDuration(500);
        translateY.setInterpolator(new AccelerateInterpolator(interpolatorFactor));
        exitAnimator = new AnimatorSet();
        exitAnimator.setDuration(500);
        exitAnimator.playTogether(translateY, scale);
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The shape changes before the rise, so the next rise picks its rotation from the
                // new shape.
                shapeView.changeShape();
                playEnterAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        exitAnimator.start();
    }

}
