package com.fenbetor.android.widget.pulltorefresh;

/**
 * A PtrHandler for screens that reload all their parts on a pull; subclasses give onRefreshBegin.
 */
public abstract class RefreshHandler extends PtrDefaultHandler {
}
