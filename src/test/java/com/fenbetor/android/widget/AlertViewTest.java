/*
 * Opens AlertView dialogs in a bare Robolectric activity and presses their buttons by the text
 * they show, recording the source and position that each press reports through one shared
 * listener.
 */
package com.fenbetor.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The screens' confirm dialogs act on the index AlertView reports, and on cancel as a negative one. */
@RunWith(RobolectricTestRunner.class)
public class AlertViewTest {
	private Activity activity;
	private final List<Object> sources = new ArrayList<>();
	private final List<Integer> positions = new ArrayList<>();
	private final AlertItemClickListener listener = new AlertItemClickListener() {
		@Override
		public void onItemClick(Object o, int position) {
			sources.add(o);
			positions.add(position);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void alertReportsTheButtonPressedAndCloses() {
		// In this constructor the cancel text is the third argument and the other buttons are the
		// fifth. The single other button reports position 0, and cancel reports CANCELPOSITION.
		AlertView alert = new AlertView(null, null, "我再想想", null, new String[]{"立即取消"}, activity,
				AlertView.Style.Alert, listener);
		alert.show();
		assertTrue(alert.isShowing());
		press("立即取消");
		assertFalse(alert.isShowing());
		// The same AlertView can be shown again after a press has closed it.
		alert.show();
		press("我再想想");
		assertEquals(0, (int) positions.get(0));
		assertEquals(AlertView.CANCELPOSITION, (int) positions.get(1));
		assertSame(alert, sources.get(0));
	}

	@Test
	public void actionSheetNumbersDestructiveButtonsFirst() {
		AlertView sheet = new AlertView(null, null, "取消", new String[]{"删除"}, new String[]{"拍照", "相册"},
				activity, AlertView.Style.ActionSheet, listener);
		sheet.show();
		press("相册");
		sheet.show();
		press("删除");
		sheet.show();
		press("取消");
		// The one destructive button takes position 0, so the second of the other buttons is 2,
		// and cancel is -1.
		assertEquals("[2, 0, -1]", positions.toString());
	}

	/**
	 * Searches from the activity's content view, which is where the shown dialog's views are
	 * found.
	 */
	private void press(String text) {
		TextView button = find((ViewGroup) activity.findViewById(android.R.id.content), text);
		button.performClick();
	}

	private static TextView find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Only a view with a click listener matches, so plain text showing the same words is
			// passed over; the search is depth-first and returns the first hit.
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString()) && child.hasOnClickListeners()) {
				return (TextView) child;
			}
			if (child instanceof ViewGroup) {
				TextView found = find((ViewGroup) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		// Returns null when nothing matches, and press then fails with a NullPointerException.
		return null;
	}
}
