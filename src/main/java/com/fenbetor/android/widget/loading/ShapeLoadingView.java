/*
 * Draws one filled shape that fills the view's bounds, with its colour chosen by the shape's
 * position in the enum. changeShape steps to the next shape and redraws. getShape lets a caller
 * know which one is showing.
 */
package com.fenbetor.android.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The shape that jumps in LoadingView: triangle, square and circle in turn, each its own colour.
 */
public class ShapeLoadingView extends View {

	public enum Shape {
		SHAPE_TRIANGLE, SHAPE_RECT, SHAPE_CIRCLE
	}

	/**
	 * Indexed by Shape ordinal, so the array needs one entry per enum constant.
	 */
	private static final int[] COLORS = {Color.rgb(0xE8, 0x4E, 0x40), Color.rgb(0x5A, 0x6D, 0xE0), Color.rgb(0x1D, 0xB5, 0x7A)};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Shape shape = Shape.SHAPE_TRIANGLE;

	public ShapeLoadingView(Context context) {
		super(context);
	}

	public ShapeLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Shape getShape() {
		return shape;
	}

	public void changeShape() {
		// Cycles triangle, square, circle, then back to triangle, through the ordinal modulo 3.
		shape = Shape.values()[(shape.ordinal() + 1) % Shape.values().length];
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		paint.setColor(COLORS[shape.ordinal()]);
		switch (shape) {
			case SHAPE_TRIANGLE:
				Path path = new Path();
				// The apex is at the top centre and the base runs along the bottom edge.
				path.moveTo(w / 2f, 0);
				path.lineTo(w, h);
				path.lineTo(0, h);
				path.close();
				canvas.drawPath(path, paint);
				break;
			case SHAPE_RECT:
				canvas.drawRect(0, 0, w, h, paint);
				break;
			case SHAPE_CIRCLE:
				// The radius is half the shorter side, so a non-square view still shows a whole
				// circle.
				canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
				break;
		}
	}
}
