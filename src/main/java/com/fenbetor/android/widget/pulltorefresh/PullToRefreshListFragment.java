package com.fenbetor.android.widget.pulltorefresh;

import android.widget.ListView;

import com.fenbetor.android.base.BaseFragment;

/**
 * Base of fragments showing one list: the subclass keeps it in listView once it has built its view.
 */
public class PullToRefreshListFragment extends BaseFragment {
	protected ListView listView;
}
