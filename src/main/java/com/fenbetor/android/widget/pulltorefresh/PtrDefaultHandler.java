package com.fenbetor.android.widget.pulltorefresh;

import android.view.View;

/**
 * A PtrHandler with the frame's default rule for when a pull may start: the content shows its top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

	public static boolean checkContentCanBePulledDown(View content) {
		return !content.canScrollVertically(-1);
	}
}
