/*
 * Builds one equal-width TextView tab per adapter page in a horizontal LinearLayout and draws a 2
 * dp underline that slides between tabs as the ViewPager scrolls. setViewPager must come first: it
 * registers an inner listener on the pager and builds the tabs, and notifyDataSetChanged reads the
 * adapter through that pager. The listener keeps two positions. currentPosition and its offset
 * move the underline during a swipe, while selectedPosition colours the chosen tab's text and
 * centres that tab in the strip. Each pager event is passed on to the optional delegate after the
 * strip has updated itself.
 */
package com.fenbetor.egodrug.purchaser.widget.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for the pages of a ViewPager: one tab per page with the adapter's page title, an
 * underline under the current page that follows the swipe, and a tap on a tab opens its page.
 * Page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_TEXT_COLOR = 0xFF1DB088;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * The page at the left of the swipe, from onPageScrolled; with currentPositionOffset, from 0
     * to 1, it places the underline between this tab and the next.
     */
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * The page the pager has selected; only this value decides which tab gets the highlight
     * colour.
     */
    private int selectedPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to the strip's width when the tabs are narrower, so
        // the weighted tabs share the full width.
        setFillViewport(true);
        // Needed so that onDraw runs and the underline is drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(SELECTED_TEXT_COLOR);
        setBackgroundColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        // Both positions start at the pager's current page, so the underline and the highlight
        // colour match before any scroll event.
        currentPosition = selectedPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Builds the tabs again from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // Needs a pager with an adapter. The tabs are rebuilt from scratch, so each click listener
        // captures its current position; a null page title becomes an empty label.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 gives every tab the same share of the row, whatever the length of
        // its text.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selectedPosition ? SELECTED_TEXT_COLOR : TEXT_COLOR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // During a swipe both edges blend linearly toward the next tab. For example, offset 0.25
        // between tabs spanning 0-100 and 100-200 gives 25-125. The last tab has no next tab, so
        // it is never blended.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private void scrollToChild(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Lines the tab's centre up with the strip's centre. For example, a tab at left 400
            // and width 100 in a 300-wide strip scrolls to 400 - 100 = 300. smoothScrollTo keeps
            // the target within the scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            // Selection can arrive in the middle of a swipe; the underline is moved here only when
            // no offset is pending, and otherwise onPageScrolled finishes the slide.
            if (currentPositionOffset == 0f) {
                currentPosition = position;
            }
            updateTabStyles();
            scrollToChild(position);
            invalidate();
            // The delegate is called after the strip's own updates, so the strip already shows the
            // new page when it runs.
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
