/*
 * Keeps the open activities in one shared stack, pushed as they open and removed as they close, so
 * the newest is on top and all can be finished at once.
 */
package com.fenbetor.android.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The open activities, newest on top.
 */
public class ActivityStack {
	private static final ActivityStack instance = new ActivityStack();
	private final Stack<Activity> activities = new Stack<Activity>();

	public static ActivityStack getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.push(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Null when none is open.
	 */
	public Activity getTopActivity() {
		return activities.isEmpty() ? null : activities.peek();
	}

	public void finishAllActivities() {
		// Finishing over a copy leaves the stack free to change during the loop, and clear then
		// drops every entry even if removeActivity never runs.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
