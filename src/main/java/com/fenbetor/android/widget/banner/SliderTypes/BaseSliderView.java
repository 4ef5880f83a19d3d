package com.fenbetor.android.widget.banner.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenbetor.android.image.CachedImageLoader;

/**
 * One slide of a SliderLayout: subclasses build its view in getView() and call bindEventAndShow to
 * show the slide's image (from setImageUrl or setImageResId) in it. A new image URL set later is
 * shown in the view already built.
 */
public abstract class BaseSliderView {
	public enum ScaleType {
		CenterCrop, Fit
	}

	private final Context context;
	private String imageUrl;
	private int imageResId;
	private ScaleType scaleType = ScaleType.CenterCrop;
	private ImageView target;

	protected BaseSliderView(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract View getView();

	public BaseSliderView setImageUrl(String url) {
		imageUrl = url;
		imageResId = 0;
		if (target != null) {
			show();
		}
		return this;
	}

	public BaseSliderView setImageResId(int resId) {
		imageResId = resId;
		imageUrl = null;
		if (target != null) {
			show();
		}
		return this;
	}

	public BaseSliderView setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		return this;
	}

	protected void bindEventAndShow(View v, ImageView targetImageView) {
		target = targetImageView;
		show();
	}

	private void show() {
		target.setScaleType(scaleType == ScaleType.Fit ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
		if (imageResId != 0) {
			target.setImageResource(imageResId);
		} else if (imageUrl != null) {
			CachedImageLoader.getInstance().displayImage(imageUrl, target);
		}
	}
}
