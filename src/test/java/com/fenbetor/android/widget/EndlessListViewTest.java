/*
 * Calls EndlessListView's scroll callbacks directly on a twenty-row list, counting each load-more
 * request and each scroll event passed on to the listener the test sets.
 */
package com.fenbetor.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.fenbetor.android.widget.listview.EndlessListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Paged lists ask for their next page through EndlessListView's OnLoadMoreListener. */
@RunWith(RobolectricTestRunner.class)
public class EndlessListViewTest {
	private EndlessListView list;
	private int asked;
	private int scrollsSeen;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new EndlessListView(activity);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
		list.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				asked++;
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				scrollsSeen++;
			}
		});
	}

	@Test
	public void asksOnceAtTheEndAndNotWhileLoadingOrWhenNoMore() {
		// A touch scroll puts the list into a state in which reaching the end may ask for more.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// Rows 0 to 7 of 21 are showing, so 0 + 8 falls short of 21 and no request is made.
		list.onScroll(list, 0, 8, 21);
		assertEquals(0, asked);
		// 13 + 8 = 21 reaches the total, giving one request; the repeated call while loading is
		// still pending asks nothing.
		list.onScroll(list, 13, 8, 21);
		list.onScroll(list, 13, 8, 21);
		assertEquals(1, asked);
		// onLoadMoreComplete ends the pending load, so the next scroll to the end asks again.
		list.onLoadMoreComplete();
		list.onScroll(list, 13, 8, 21);
		assertEquals(2, asked);
		list.onLoadMoreComplete();
		// setCanLoadMore(false) stops any further request even at the end.
		list.setCanLoadMore(false);
		list.onScroll(list, 13, 8, 21);
		assertEquals(2, asked);
		// Every one of the five onScroll calls reaches the test's own listener, including those
		// that asked for nothing.
		assertEquals(5, scrollsSeen);
	}

	@Test
	public void aLayoutPassWithoutScrollingDoesNotAsk() {
		// In the idle state, as during a layout pass, reaching the end asks for nothing.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		list.onScroll(list, 13, 8, 21);
		assertEquals(0, asked);
	}
}
