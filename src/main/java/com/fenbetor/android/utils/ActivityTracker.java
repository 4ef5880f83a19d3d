/*
 * Tracks shown activities through weak references, so a tracked activity can still be
 * garbage-collected, and lets one call finish every tracked activity but a chosen one. record
 * moves an activity to the end of the list and prunes collected entries; finishAllExcept leaves
 * the list holding only the kept activity.
 */
package com.fenbetor.android.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Remembers the activities that have been shown, so that all but one can be closed.
 */
public class ActivityTracker {
	private static final ActivityTracker instance = new ActivityTracker();
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static ActivityTracker getInstance() {
		return instance;
	}

	public void record(Activity activity) {
		for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
			Activity a = it.next().get();
			// Drops collected entries and any earlier entry for the same activity, so each
			// activity appears at most once.
			if (a == null || a == activity) {
				it.remove();
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}

	public void finishAllExcept(Activity kept) {
		for (WeakReference<Activity> ref : activities) {
			Activity a = ref.get();
			// Activities already finishing are skipped, so finish is not called on them again.
			if (a != null && a != kept && !a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
		if (kept != null) {
			activities.add(new WeakReference<Activity>(kept));
		}
	}
}
