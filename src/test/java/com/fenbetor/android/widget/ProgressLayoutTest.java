/*
 * Wraps one TextView as the content of a ProgressLayout, switches between its progress, content
 * and error states, and counts calls to its retry listener.
 */
package com.fenbetor.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.android.R;
import com.fenbetor.android.widget.layout.ProgressLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screens load into a ProgressLayout: its error view retries, and hideProgress leaves an error shown. */
@RunWith(RobolectricTestRunner.class)
public class ProgressLayoutTest {
	private ProgressLayout layout;
	private TextView content;
	private int retries;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new ProgressLayout(activity);
		content = new TextView(activity);
		layout.addView(content);
		layout.setRetryListener(new ProgressLayout.OnRetryListener() {
			@Override
			public void onRetry() {
				retries++;
			}
		});
	}

	@Test
	public void tappingTheErrorViewRetries() {
		layout.showError();
		// tv_error is the error view shown by showError; one click gives one retry.
		layout.findViewById(R.id.tv_error).performClick();
		assertEquals(1, retries);
	}

	@Test
	public void hideProgressShowsContentButLeavesAnError() {
		layout.showProgress();
		// showProgress hides the content as INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, content.getVisibility());
		layout.hideProgress();
		assertEquals(View.VISIBLE, content.getVisibility());
		layout.showError();
		// After showError, hideProgress keeps the error visible and the content hidden.
		layout.hideProgress();
		assertEquals(View.VISIBLE, layout.findViewById(R.id.tv_error).getVisibility());
		assertEquals(View.INVISIBLE, content.getVisibility());
	}
}
