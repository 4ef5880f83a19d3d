/*
 * Stacks the title views of PopupItems in a vertical LinearLayout inside the scroll view. On a
 * title tap it inserts that item's extend view right after the title in the same layout. At most
 * one item is open at a time: showingItem records it, and dismiss() removes its extend view before
 * another one is inserted. clear() closes any open item first, so no extend view stays behind in
 * the container.
 */
package com.fenbetor.egodrug.purchaser.widget.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling list of PopupItems showing their title rows. Tapping a title opens that item's
 * details under it (closing any other); tapping it again, or dismiss(), closes them.
 */
public class PopupListView extends ScrollView {

    private final LinearLayout container;
    private final List<PopupItem> items = new ArrayList<>();
    /**
     * The item whose extend view is in the container, or null when none is.
     */
    private PopupItem showingItem;

    public PopupListView(Context context) {
        this(context, null);
    }

    public PopupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setItemViews(List<PopupItem> itemViews) {
        for (final PopupItem item : itemViews) {
            items.add(item);
            View title = item.getTitleView();
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before dismiss() resets showingItem. Tapping the open item closes it
                    // and stops; tapping another item closes the first one and opens this one.
                    boolean wasShowing = showingItem == item;
                    dismiss();
                    if (!wasShowing) {
                        show(item);
                    }
                }
            });
            // A view that already has a parent can't be added again, so passing the same item in
            // twice throws here.
            container.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Removes the given items, or every item when null.
     */
    public void clear(List<PopupItem> itemViews) {
        dismiss();
        // For null, a copy of items is iterated so the loop doesn't remove from the list it walks,
        // which would throw ConcurrentModificationException.
        List<PopupItem> removed = itemViews == null ? new ArrayList<>(items) : itemViews;
        for (PopupItem item : removed) {
            container.removeView(item.getTitleView());
            items.remove(item);
        }
    }

    public boolean isShowing() {
        return showingItem != null;
    }

    public void dismiss() {
        if (showingItem != null) {
            container.removeView(showingItem.getExtendView());
            showingItem = null;
        }
    }

    private void show(PopupItem item) {
        View extend = item.getExtendView();
        // An item with no extend view opens nothing, and showingItem stays null.
        if (extend == null) {
            return;
        }
        // dismiss() has already removed any other extend view, so index + 1 is the slot right
        // below this title.
        int index = container.indexOfChild(item.getTitleView());
        container.addView(extend, index + 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        showingItem = item;
    }
}
