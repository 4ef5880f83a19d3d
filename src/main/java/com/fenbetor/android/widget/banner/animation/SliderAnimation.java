package com.fenbetor.android.widget.banner.animation;

import android.view.View;

/**
 * How a SliderLayout shows the slide that comes into view: it fades in.
 */
public class SliderAnimation {

	public void onNextItemAppear(View view) {
		view.setAlpha(0f);
		view.animate().alpha(1f).setDuration(400).start();
	}
}
