package com.fenbetor.android.widget.pulltorefresh;

/**
 * Told by a PtrFrameLayout that a refresh began (pulled past the header, or autoRefresh). The
 * handler loads and then calls frame.refreshComplete().
 */
public interface PtrHandler {
	void onRefreshBegin(PtrFrameLayout frame);
}
