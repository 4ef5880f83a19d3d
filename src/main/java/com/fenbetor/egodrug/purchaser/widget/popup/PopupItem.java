package com.fenbetor.egodrug.purchaser.widget.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One entry of a PopupListView: a title row made from the given layout and a view with the
 * details that opens under it. Both are made when the item is made: bindTitle fills the title row
 * and createExtendView(null) makes the details view, so a subclass reads the data it shows at
 * that moment.
 */
public abstract class PopupItem {

    private final View titleView;
    private final View extendView;

    public PopupItem(Context context, int titleLayoutId) {
        titleView = LayoutInflater.from(context).inflate(titleLayoutId, null);
        bindTitle(titleView);
        extendView = createExtendView(null);
    }

    /**
     * Returns the details view; the view passed in, when not null, is one to reuse.
     */
    public abstract View createExtendView(View convertView);

    public abstract void bindTitle(View titleView);

    View getTitleView() {
        return titleView;
    }

    View getExtendView() {
        return extendView;
    }
}
