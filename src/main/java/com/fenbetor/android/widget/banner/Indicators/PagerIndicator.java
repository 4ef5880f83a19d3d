/*
 * Draws one dot view per page of an attached ViewPager. It rebuilds all dots whenever the pager
 * selects a page or its adapter reports a data change. setViewPager hooks both listeners and draws
 * once. The current page's dot gets the selected colour and size, the others the unselected ones.
 * Colours, sizes, spacing, shape and visibility are read once from XML attributes in the
 * constructor, with fallbacks chained from each other.
 */
package com.fenbetor.android.widget.banner.Indicators;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenbetor.android.R;

/**
 * A row of dots, one per page of a ViewPager, the current page's dot in selected_color (sizes, shape,
 * spacing from XML).
 */
public class PagerIndicator extends LinearLayout {
	public enum IndicatorVisibility {
		Visible, Invisible
	}

	/**
	 * Supplies the adapter count and current item to redraw. It is null until setViewPager, and
	 * while null redraw shows no dots.
	 */
	private ViewPager pager;
	private int selectedColor;
	private int unselectedColor;
	private int selectedWidth;
	private int selectedHeight;
	private int unselectedWidth;
	private int unselectedHeight;
	private int paddingLeft;
	private int paddingRight;
	/**
	 * True when the shape attribute is 1, giving square dots; any other value gives ovals.
	 */
	private boolean rect;
	/**
	 * Rebuilds when the adapter's data changes, so adding or removing pages changes the number of
	 * dots.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			redraw();
		}
	};
	/**
	 * Rebuilds on each page selection so the highlighted dot follows the pager.
	 */
	private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			redraw();
		}
	};

	public PagerIndicator(Context context) {
		this(context, null);
	}

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerIndicator);
		selectedColor = a.getColor(R.styleable.PagerIndicator_selected_color, Color.rgb(0x27, 0xAE, 0x5F));
		unselectedColor = a.getColor(R.styleable.PagerIndicator_unselected_color, Color.argb(0x99, 0xFF, 0xFF, 0xFF));
		// Defaults chain: selected width falls back to 6dp, selected height to that width,
		// unselected width to the selected width, and unselected height to the unselected width.
		// For example, at density 2 with no attributes, every dot is 12 by 12 px.
		selectedWidth = a.getDimensionPixelSize(R.styleable.PagerIndicator_selected_width, (int) (6 * density));
		selectedHeight = a.getDimensionPixelSize(R.styleable.PagerIndicator_selected_height, selectedWidth);
		unselectedWidth = a.getDimensionPixelSize(R.styleable.PagerIndicator_unselected_width, selectedWidth);
		unselectedHeight = a.getDimensionPixelSize(R.styleable.PagerIndicator_unselected_height, unselectedWidth);
		// The left margin defaults to 3dp and the right margin to the left value, so neighbouring
		// dots sit 6dp apart by default.
		paddingLeft = a.getDimensionPixelSize(R.styleable.PagerIndicator_padding_left, (int) (3 * density));
		paddingRight = a.getDimensionPixelSize(R.styleable.PagerIndicator_padding_right, paddingLeft);
		rect = a.getInt(R.styleable.PagerIndicator_shape, 0) == 1;
		// 0, the default, means visible. Any other value hides the row but keeps its space,
		// because it maps to INVISIBLE, not GONE.
		int visibility = a.getInt(R.styleable.PagerIndicator_visibility, 0);
		a.recycle();
		setIndicatorVisibility(visibility == 0 ? IndicatorVisibility.Visible : IndicatorVisibility.Invisible);
	}

	public void setViewPager(ViewPager pager) {
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		// The given pager must be non-null and already have an adapter, since both are
		// dereferenced here.
		pager.addOnPageChangeListener(pageListener);
		pager.getAdapter().registerDataSetObserver(dataObserver);
		redraw();
	}

	public void setIndicatorVisibility(IndicatorVisibility visibility) {
		setVisibility(visibility == IndicatorVisibility.Visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The dot views are thrown away and recreated on every call rather than recoloured, so each
	 * call creates one View and one drawable per page. With no pager or adapter, the row is simply
	 * emptied.
	 */
	private void redraw() {
		removeAllViews();
		PagerAdapter adapter = pager == null ? null : pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// For example, with 3 pages and current item 1, dots 0 and 2 get the unselected colour
			// and size, and dot 1 the selected ones.
			boolean selected = i == pager.getCurrentItem();
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(rect ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
			dot.setColor(selected ? selectedColor : unselectedColor);
			View view = new View(getContext());
			view.setBackground(dot);
			LayoutParams params = new LayoutParams(selected ? selectedWidth : unselectedWidth,
					selected ? selectedHeight : unselectedHeight);
			params.setMargins(paddingLeft, 0, paddingRight, 0);
			addView(view, params);
		}
	}
}
