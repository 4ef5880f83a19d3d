package com.fenbetor.android.widget.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;

/**
 * Gives a list or grid the plain look of the app's lists: no press highlight over the rows (rows draw
 * their own), no cache colour, no over-scroll glow and no fading edges.
 */
public class ListViewHelper {

	public static void setup(AbsListView listView) {
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalFadingEdgeEnabled(false);
	}
}
