package com.fenbetor.android.widget.banner.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A slide that is just its image, filling the slider.
 */
public class SliderImageView extends BaseSliderView {
	private ImageView view;

	public SliderImageView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		if (view == null) {
			view = new ImageView(getContext());
			bindEventAndShow(view, view);
		}
		return view;
	}
}
