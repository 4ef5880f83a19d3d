/*
 * Draws a filled circle or rounded rectangle as the button background, under the normal button
 * text, and swaps its fill colour while a finger is down. Styled attributes read at construction
 * set the shape, the corner radius and two colours into two paints. onSizeChanged stores the size
 * that onDraw uses, and onTouchEvent flips the pressed flag and requests a redraw. onDraw then
 * picks the paint from that flag, while the colour setters update the paints directly so a change
 * shows on the next draw.
 */
package com.fenbetor.android.widget.button;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.fenbetor.android.R;

public class UIButton extends Button {
    /**
     * 0:圆形 1:圆角矩形
     */
    protected int shapeType = 1;
    /**
     * Kept alongside unPressedPaint so the getter can report it; setUnPressedColor keeps both in
     * step.
     */
    private int unPressedColor;
    protected Paint unPressedPaint;
    private int pressedColor;
    private Paint pressedPaint;
    /**
     * Applied to pressedPaint at each touch down; read from the alphaPressed attribute, staying
     * 255 (opaque) when unset.
     */
    private int pressedAlpha = 255;
    protected int cornerRadius;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw chooses the paint from it.
     */
    private boolean pressed = false;

    public UIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public UIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(21)
    public UIButton(Context context, AttributeSet attrs,
                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    public UIButton(Context context) {
        this(context, null);
    }

    protected void initAttributes(Context context,
                                       AttributeSet attrs) {
        // In the layout editor no attributes are read and neither paint is created.
        if (isInEditMode())
            return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.UIButton);
        shapeType = typedArray.getInt(R.styleable.UIButton_shapeType, shapeType);
        // Falls back to the grid_4 dimension resource when cornerRadius is not given.
        cornerRadius = typedArray.getDimensionPixelSize(
                R.styleable.UIButton_cornerRadius, getResources()
                        .getDimensionPixelSize(R.dimen.grid_4));
        unPressedColor = typedArray.getColor(
                R.styleable.UIButton_colorUnPressed, Color.DKGRAY);
        pressedAlpha = typedArray.getInteger(R.styleable.UIButton_alphaPressed, pressedAlpha);
        pressedColor = typedArray.getColor(R.styleable.UIButton_colorPressed, Color.GRAY);
        typedArray.recycle();
        unPressedPaint = new Paint();
        unPressedPaint.setStyle(Paint.Style.FILL);
        unPressedPaint.setColor(unPressedColor);
        unPressedPaint.setAntiAlias(true);
        pressedPaint = new Paint();
        pressedPaint.setStyle(Paint.Style.FILL);
        pressedPaint.setColor(pressedColor);
        pressedPaint.setAntiAlias(true);
        // Lets onDraw run for this view; the button's own background is then made transparent so
        // only the shape drawn here shows.
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        setClickable(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shapeType == 0) {
            if (pressed) {
                // The radius is the width divided by 2.1038, slightly under half the width: width
                // 100 gives about 47.5 centred at 50, leaving about 2.5 px of margin; height does
                // not affect the radius.
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2.1038f, pressedPaint);
            } else {
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2.1038f, unPressedPaint);
            }
        } else {
            RectF rectF = new RectF();
            rectF.set(0, 0, viewWidth, viewHeight);
            if (pressed) {
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, pressedPaint);
            } else {
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, unPressedPaint);
            }
        }
        // Called after the shape so the button's text is painted on top of it.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reapplied on each press because setColor in setPressedColor also replaces the
                // paint's alpha.
                pressedPaint.setAlpha(pressedAlpha);
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressed = false;
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    public int getUnPressedColor() {
        return unPressedColor;
    }

    public void setUnPressedColor(int mUnPressedColor) {
        this.unPressedColor = mUnPressedColor;
        unPressedPaint.setColor(mUnPressedColor);
        invalidate();
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public void setPressedColor(int mPressedColor) {
        this.pressedColor = mPressedColor;
        pressedPaint.setColor(mPressedColor);
        invalidate();
    }
}
