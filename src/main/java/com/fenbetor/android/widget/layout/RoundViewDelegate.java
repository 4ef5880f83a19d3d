/*
 * Turns the rv_ attributes into the view's background. The constructor reads every value once. The
 * shape method draws one GradientDrawable from a fill and a stroke colour. setBgSelector combines
 * a pressed shape (when a pressed colour exists) with a normal shape into a StateListDrawable, and
 * can also set a pressed text colour. Each colour setter calls setBgSelector at once, so the view
 * is redrawn even if the view had no rv_ attributes.
 */
package com.fenbetor.android.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenbetor.android.R;

/**
 * Draws a RoundTextView's background: a rounded shape with fill and stroke colours, other colours
 * (and text colour) while pressed. Setting a colour redraws it.
 */
public class RoundViewDelegate {
	private final TextView view;
	private int backgroundColor;
	private int backgroundPressColor;
	private int cornerRadius;
	private int cornerRadiusTL;
	private int cornerRadiusTR;
	private int cornerRadiusBL;
	private int cornerRadiusBR;
	private int strokeWidth;
	private int strokeColor;
	private int strokePressColor;
	private int textPressColor;
	private boolean radiusHalfHeight;
	private boolean widthHeightEqual;
	/** True when the XML gave any rv_ attribute; otherwise the view keeps its own background. */
	final boolean styled;

	public RoundViewDelegate(TextView view, Context context, AttributeSet attrs) {
		this.view = view;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
		styled = a.getIndexCount() > 0;
		backgroundColor = a.getColor(R.styleable.RoundTextView_rv_backgroundColor, 0);
		// Integer.MAX_VALUE marks a pressed colour as not given. In that case setBgSelector falls
		// back to the normal colour or skips the pressed state.
		backgroundPressColor = a.getColor(R.styleable.RoundTextView_rv_backgroundPressColor, Integer.MAX_VALUE);
		cornerRadius = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius, 0);
		cornerRadiusTL = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TL, 0);
		cornerRadiusTR = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TR, 0);
		cornerRadiusBL = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BL, 0);
		cornerRadiusBR = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BR, 0);
		strokeWidth = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0);
		strokeColor = a.getColor(R.styleable.RoundTextView_rv_strokeColor, 0);
		strokePressColor = a.getColor(R.styleable.RoundTextView_rv_strokePressColor, Integer.MAX_VALUE);
		textPressColor = a.getColor(R.styleable.RoundTextView_rv_textPressColor, Integer.MAX_VALUE);
		radiusHalfHeight = a.getBoolean(R.styleable.RoundTextView_rv_isRadiusHalfHeight, false);
		widthHeightEqual = a.getBoolean(R.styleable.RoundTextView_rv_isWidthHeightEqual, false);
		a.recycle();
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		setBgSelector();
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		setBgSelector();
	}

	public boolean isRadiusHalfHeight() {
		return radiusHalfHeight;
	}

	public boolean isWidthHeightEqual() {
		return widthHeightEqual;
	}

	private GradientDrawable shape(int fill, int stroke) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fill);
		// Any corner radius above 0 switches to per-corner radii. The single cornerRadius and the
		// half-height rule are then ignored.
		if (cornerRadiusTL > 0 || cornerRadiusTR > 0 || cornerRadiusBR > 0 || cornerRadiusBL > 0) {
			// GradientDrawable takes the radii as x,y pairs in the order top-left, top-right,
			// bottom-right, bottom-left.
			drawable.setCornerRadii(new float[]{cornerRadiusTL, cornerRadiusTL, cornerRadiusTR, cornerRadiusTR,
					cornerRadiusBR, cornerRadiusBR, cornerRadiusBL, cornerRadiusBL});
		} else {
			// Uses integer division on the current height. For example, a height of 40 or 41 gives
			// a radius of 20, and before the first layout it gives 0.
			drawable.setCornerRadius(radiusHalfHeight ? view.getHeight() / 2 : cornerRadius);
		}
		drawable.setStroke(strokeWidth, stroke);
		return drawable;
	}

	/** Sets the view's background (and pressed text colour) from the current values. */
	public void setBgSelector() {
		StateListDrawable background = new StateListDrawable();
		// A pressed state is added only when a pressed fill or pressed stroke was given. Whichever
		// one is missing reuses its normal colour.
		if (backgroundPressColor != Integer.MAX_VALUE || strokePressColor != Integer.MAX_VALUE) {
			background.addState(new int[]{android.R.attr.state_pressed}, shape(
					backgroundPressColor == Integer.MAX_VALUE ? backgroundColor : backgroundPressColor,
					strokePressColor == Integer.MAX_VALUE ? strokeColor : strokePressColor));
		}
		// StateListDrawable uses the first state that matches. The empty set matches every state,
		// so it must come after the pressed entry.
		background.addState(new int[]{}, shape(backgroundColor, strokeColor));
		view.setBackground(background);
		if (textPressColor != Integer.MAX_VALUE) {
			// Takes the current default text colour as the unpressed colour that pairs with
			// textPressColor.
			int normal = view.getTextColors().getDefaultColor();
			view.setTextColor(new android.content.res.ColorStateList(
					new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{textPressColor, normal}));
		}
	}
}
