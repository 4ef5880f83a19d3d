/*
 * An AutoCompleteTextView that allows filtering with any amount of typed text and offers a guarded
 * way to open its suggestion list.
 */
package com.fenbetor.ylzpayment.sdk.weight;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class MyAutoCompleteText extends AutoCompleteTextView {
    public MyAutoCompleteText(Context context) {
        super(context);

    }

    public MyAutoCompleteText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAutoCompleteText(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    /**
     * Returning true ignores the typing threshold, so even an empty field counts as enough to
     * filter.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * 适配器有数据时显示下拉列表
     */
    public void myShowDropDown() {
        // Shows the list only when an adapter exists and has at least one item; any exception is
        // printed and swallowed.
        try {
            if (null!=getAdapter()&&getAdapter().getCount()>0)
            showDropDown();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
