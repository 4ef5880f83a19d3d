/*
 * Draws a filled circle or rounded rectangle as the button background and, after each touch down,
 * a translucent circle that grows from the touch point, clipped to that shape, until it reaches
 * the farthest corner. A touch down records the point and starts a Timer whose task posts a
 * message every 30 ms. The Handler turns each message into invalidate, and each onDraw grows
 * rippleRadius by one step. When the radius passes the farthest-corner distance, drawRipple stops
 * the timer and resets the radius; detaching from the window stops it too.
 */
package com.fenbetor.android.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.fenbetor.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class UIRippleButton extends Button {
    /**
     * 0:圆形 1:圆角矩形
     */
    protected int shapeType;

    /**
     * 背景颜色
     */
    private int backgroundColor;
    protected Paint backgroundPaint;
    private int rippleAlpha;
    private int rippleColor;
    private Paint ripplePaint;
    /**
     * Grown once per onDraw; being an int, each float step is truncated when added.
     */
    private int rippleRadius;
    private RectF rippleRect;
    private Path clipPath;
    private Timer rippleTimer;
    private TimerTask rippleTask;
    /**
     * 波纹扩散时间(ms)
     */
    private int rippleDuration;
    protected int cornerRadius;
    /**
     * Touch point of the last ACTION_DOWN; -1 until then, which makes drawRipple draw nothing.
     */
    private float touchX, touchY;
    protected int viewWidth, viewHeight;

    public UIRippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public UIRippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UIRippleButton);
            shapeType = typedArray.getInt(R.styleable.UIRippleButton_shapeType, 1);
            cornerRadius = typedArray.getDimensionPixelSize(R.styleable.UIRippleButton_cornerRadius, getResources().getDimensionPixelSize(R.dimen.grid_4));
            backgroundColor = typedArray.getColor(R.styleable.UIRippleButton_backgroundColor, Color.DKGRAY);
            rippleColor = typedArray.getColor(R.styleable.UIRippleButton_rippleColors, Color.WHITE);
            rippleAlpha = typedArray.getInteger(R.styleable.UIRippleButton_rippleAlpha, 47);
            rippleDuration = typedArray.getInteger(R.styleable.UIRippleButton_rippleDuration, 500);
            typedArray.recycle();

            backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setAlpha(Color.alpha(backgroundColor));
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setAntiAlias(true);

            ripplePaint = new Paint();
            ripplePaint.setColor(rippleColor);
            ripplePaint.setAlpha(rippleAlpha);
            ripplePaint.setStyle(Paint.Style.FILL);
            ripplePaint.setAntiAlias(true);
            clipPath = new Path();
            rippleRect = new RectF();

            touchX = touchY = -1;
            setWillNotDraw(false);
            setDrawingCacheEnabled(true);
            setClickable(true);
            // A colour of 0 is fully transparent, so the button keeps its default background; any
            // other colour replaces it with the shape drawn in onDraw.
            if (backgroundColor != 0) {
                setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the timer so it stops posting redraws for a view no longer in a window.
        stopRipple();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // backgroundPaint is null only when construction ran in edit mode, so plain Button drawing
        // is used there.
        if (backgroundPaint == null) {
            super.onDraw(canvas);
        } else {
            if (shapeType == 0) {
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, backgroundPaint);
            } else {
                RectF rectF = new RectF();
                rectF.set(0, 0, viewWidth, viewHeight);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, backgroundPaint);
            }
            // Text goes over the background, and the ripple is drawn afterwards so it overlays the
            // text.
            super.onDraw(canvas);
            if (ripplePaint != null) {
                drawRipple(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
            startRipple();
        }
        return super.onTouchEvent(event);
    }

    private void drawRipple(Canvas canvas) {
        if (canvas != null && touchX >= 0 && touchY >= 0) {
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            // The farthest horizontal and vertical distances to a canvas edge make longDis the
            // distance to the farthest corner; a 200x100 canvas touched at (50, 20) gives 150 and
            // 80, so longDis is 170.
            float x_max = Math.max(touchX, Math.abs(canvasWidth - touchX));
            float y_max = Math.max(touchY, Math.abs(canvasHeight - touchY));
            float longDis = (float) Math.sqrt(x_max * x_max + y_max * y_max);

            if (rippleRadius > longDis) {
                stopRipple();
            } else {
                // The step scales with longDis so the ripple covers it in about rippleDuration:
                // 170 / 500 * 35 = 11.9, added as 11, passes 170 after 16 draws, roughly 480 ms at
                // one draw per 30 ms tick. A rippleDuration of 0 makes the step infinite, so the
                // radius becomes the int maximum and the next draw stops.
                float drawSpeed = (longDis / rippleDuration) * 35;
                rippleRadius += drawSpeed;
                // save and restore keep this clip from affecting later drawing on the canvas.
                canvas.save();
                clipPath.reset();
                canvas.clipPath(clipPath);
                if (shapeType == 0) {
                    clipPath.addCircle(canvasWidth / 2, canvasHeight / 2, viewWidth / 2, Path.Direction.CCW);
                } else {
                    rippleRect.set(0, 0, viewWidth, viewHeight);
                    clipPath.addRoundRect(rippleRect, cornerRadius, cornerRadius, Path.Direction.CCW);
                }

                // Replaces any earlier clip with the button's shape so the ripple circle is cut to
                // it.
                canvas.clipPath(clipPath, Region.Op.REPLACE);
                canvas.drawCircle(touchX, touchY, rippleRadius, ripplePaint);
                canvas.restore();
            }
        }
    }

    /**
     * 启动波纹动画
     */
    private void startRipple() {
        // Cancels a running timer and resets the radius, so each touch down restarts a single
        // ripple from 0.
        stopRipple();
        rippleTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so it only posts a message and leaves
                // invalidate to refreshHandler.
                refreshHandler.sendEmptyMessage(101);
            }
        };
        // A new Timer is needed each time because a cancelled Timer cannot schedule again.
        rippleTimer = new Timer();
        // 每隔30ms重绘一次视图
        rippleTimer.schedule(rippleTask, 0l, 30l);
    }

    /**
     * 停止波纹动画
     */
    private void stopRipple() {
        // Drops messages already queued so no redraw from the old timer arrives after stopping.
        refreshHandler.removeMessages(101);
        if (rippleTimer != null) {
            if (rippleTask != null) {
                rippleTask.cancel();
            }
            rippleTimer.cancel();
        }
        rippleRadius = 0;
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that built the view;
     * each message with code 101 triggers invalidate there.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                invalidate();
            }
        }
    };
}
