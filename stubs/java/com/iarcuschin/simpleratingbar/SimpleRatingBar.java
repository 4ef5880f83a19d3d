// Stand-in for SimpleRatingBar's SimpleRatingBar: a view keeping a rating of 0 to 5 and drawing it as five stars
// (filled gold in proportion); a tap or drag sets it from the touch position.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {
    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private static final int STARS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float starSize;
    private final float gap;
    private float rating;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any attributes in attrs are ignored here, and the star count, size, gap and colours are
        // fixed: five stars of 20dp with a 4dp gap, grey and gold. The library instead reads the
        // number of stars, star size, spacing and colours from its XML attributes.
        float density = getResources().getDisplayMetrics().density;
        starSize = 20 * density;
        gap = 4 * density;
    }


    public void setRating(float rating) {
        setRating(rating, false);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    private void setRating(float rating, boolean fromUser) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, this.rating, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (STARS * starSize + (STARS - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * (starSize + gap);
            float top = getPaddingTop();
            starPath(left, top);
            paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
            canvas.drawPath(star, paint);
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                paint.setColor(Color.rgb(0xFF, 0xB4, 0x00));
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    /** Sets the rating from the touch position, to a tenth of a star, and tells the listener on release. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = (event.getX() - getPaddingLeft() + gap / 2) / (starSize + gap);
        value = Math.round(Math.max(0, Math.min(STARS, value)) * 10) / 10f;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setRating(value, true);
        } else {
            rating = value;
            invalidate();
        }
        return true;
    }

    private void starPath(float left, float top) {
        star.reset();
        float cx = left + starSize / 2;
        float cy = top + starSize / 2;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float r = i % 2 == 0 ? starSize / 2 : starSize / 5;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy - (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
