/*
 * Paints the current drawable into a circle through a BitmapShader, in place of ImageView's own
 * drawing, since onDraw never calls super. onDraw turns the drawable into a bitmap, scales it so
 * its shorter side fills the view's shorter side, and centres it. It then fills a circle inset by
 * the border width and strokes the ring over that inset.
 */
package com.fenbetor.android.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenbetor.android.R;

/**
 * An ImageView showing its image cropped to a circle (centre-crop), with an optional ring
 * (border_width, border_color).
 */
public class CircleImageView extends ImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on each draw to scale and centre the bitmap inside the shader.
	 */
	private final Matrix shaderMatrix = new Matrix();
	private int borderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A new shader is built on every draw, and non-bitmap drawables are rasterised again each
		// time.
		Bitmap bitmap = toBitmap(getDrawable());
		float size = Math.min(getWidth(), getHeight());
		if (bitmap == null || size <= 0) {
			return;
		}
		// For example, a 200x100 bitmap in a 50x50 view gives scale 50 / 100 = 0.5, so it is drawn
		// 100x50. It is shifted by (50 - 100) / 2 = -25 horizontally and 0 vertically, showing its
		// middle.
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The fill radius leaves room for the border; for example, size 50 with border 4 gives a
		// radius of 21.
		canvas.drawCircle(cx, cy, size / 2 - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			// The stroke is centred on its radius, so (50 - 4) / 2 = 23 spans 21 to 25. That meets
			// the fill and reaches the view's edge.
			canvas.drawCircle(cx, cy, (size - borderWidth) / 2, borderPaint);
		}
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as a ColorDrawable reporting -1, are drawn into a
		// bitmap of at least 1 px per side.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
