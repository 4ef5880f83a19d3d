/*
 * A FragmentTabHost that lets a listener see each tab change before the superclass handles it.
 */
package com.fenbetor.egodrug.purchaser.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class YlzFragmentTabHost extends FragmentTabHost {

    private BeforeTabChangeListener tabChangeListener;

    public YlzFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTabChanged(String tabId) {
        if(tabChangeListener != null){
            // Runs before super.onTabChanged, so the listener gets the new tab id while the
            // previous tab's fragment is still in place.
            tabChangeListener.beforeTabChanged(tabId);
        }
        super.onTabChanged(tabId);
    }

    public void setBefTabChangeListener(BeforeTabChangeListener befTabChangeListener){
        this.tabChangeListener = befTabChangeListener;
    }

    public interface BeforeTabChangeListener{
        public void beforeTabChanged(String tabId);
    }
}
