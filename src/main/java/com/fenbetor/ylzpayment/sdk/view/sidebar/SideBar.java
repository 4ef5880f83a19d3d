/*
 * Draws 27 index letters in equal cells and maps each touch's y position to a cell. It reports a
 * letter to the listener only when the touched cell changes. While the finger is down, the letter
 * is shown large in the optional TextView. Lifting or cancelling clears the highlight and hides
 * that TextView.
 */
package com.fenbetor.ylzpayment.sdk.view.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.res.color.Colors;

/**
 * The letters A-Z and # down the side of a list; touching a letter reports it and shows it large
 * in the given TextView until the finger lifts.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	private OnTouchingLetterChangedListener mListener;
	private TextView mTextView;
	/**
	 * -1 means no letter is touched; onDraw highlights the cell equal to this index.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
		mPaint.setTextSize(DensityUtil.dip2px(context, 12));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Unless the parent fixes the height, each letter gets 16dp: 27 × 16 = 432dp.
			height = DensityUtil.dip2px(getContext(), 16) * LETTERS.length;
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Baselines sit three quarters down each cell; for a 540px height, cell = 20, "A" is drawn
		// at 15 and "B" at 35.
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Colors.THEME : Colors.TEXT_COLOR_ASSIST);
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The y fraction is scaled to a cell: y = 100 of 540 gives 100 / 540 × 27 = 5, so "F". A y
		// past the bottom gives 27 or more and is ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
		} else if (index >= 0 && index < LETTERS.length && index != mChoose) {
			mChoose = index;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextView != null) {
				mTextView.setText(LETTERS[index]);
				mTextView.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the move and up events coming to this view after the down.
		return true;
	}
}
