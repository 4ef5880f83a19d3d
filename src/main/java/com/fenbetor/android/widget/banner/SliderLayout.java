/*
 * Hosts a ViewPager fed from a list of slides, plus a dot indicator, and turns pages on a
 * main-thread timer. The adapter hands out each slide's own view and reports every item as
 * changed, so addSlider and removeAllSliders rebuild the pages. autoCycle records whether cycling
 * is wanted, and cycling whether the timer task may run. Touches, detaching and stopAutoCycle
 * pause the timer; lifting the finger or reattaching resumes it only while autoCycle holds.
 */
package com.fenbetor.android.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenbetor.android.R;
import com.fenbetor.android.widget.banner.Indicators.PagerIndicator;
import com.fenbetor.android.widget.banner.SliderTypes.BaseSliderView;
import com.fenbetor.android.widget.banner.animation.SliderAnimation;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: slides paged sideways, turning by themselves every setDuration milliseconds while auto
 * cycle runs (paused while touched), with a PagerIndicator of dots (its own at the bottom, or one
 * set by setCustomIndicator). A nest parent (a pull-to-refresh frame) is kept from intercepting a
 * sideways swipe.
 */
public class SliderLayout extends FrameLayout {
	public enum Transformer {
		Default, Accordion
	}

	private final ViewPager viewPager;
	/**
	 * The slides in page order; the adapter's count and views come straight from this list.
	 */
	private final List<BaseSliderView> sliders = new ArrayList<BaseSliderView>();
	/**
	 * Main-looper handler, so the cycle task runs on the UI thread where the ViewPager is changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PagerIndicator indicator;
	private SliderAnimation customAnimation;
	private PtrFrameLayout nestParent;
	/**
	 * Set by startAutoCycle and cleared by stopAutoCycle. Touch and attach handling consult it
	 * before resuming.
	 */
	private boolean autoCycle;
	private boolean cycling;
	/**
	 * Delay between automatic page turns in milliseconds, 4000 unless setDuration changes it.
	 */
	private long duration = 4000;
	/**
	 * Finger position at ACTION_DOWN, compared on each move to tell sideways drags from vertical
	 * ones.
	 */
	private float downX;
	private float downY;

	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return sliders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A slide's view is reused across instantiations. It is first detached from any
			// previous parent, because addView throws if the view already has one.
			View view = sliders.get(position).getView();
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE for every item makes notifyDataSetChanged drop and re-instantiate all
			// pages, so removals and reorders show.
			return POSITION_NONE;
		}
	};

	private final Runnable cycleTask = new Runnable() {
		@Override
		public void run() {
			// Cleared by pauseCycle, so a run that still arrives after a pause neither turns the
			// page nor reposts.
			if (cycling) {
				if (sliders.size() > 1) {
					// Wraps around: with 3 slides, page 2 goes to (2 + 1) % 3 = 0. The jump back
					// to page 0 is made without smooth scroll; every other step animates.
					int next = (viewPager.getCurrentItem() + 1) % sliders.size();
					viewPager.setCurrentItem(next, next != 0);
				}
				// Reposts itself even with 0 or 1 slide, so one pending task keeps the cycle alive
				// until paused.
				handler.postDelayed(this, duration);
			}
		}
	};

	public SliderLayout(Context context) {
		this(context, null);
	}

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		viewPager.setAdapter(adapter);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The built-in indicator sits bottom-centre, 8dp above the edge, and stays the active
		// indicator until setCustomIndicator replaces it.
		PagerIndicator ownIndicator = new PagerIndicator(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
		addView(ownIndicator, params);
		setCustomIndicator(ownIndicator);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (customAnimation != null) {
					// Runs the custom animation on the newly selected page's view, for example
					// fading it in.
					customAnimation.onNextItemAppear(sliders.get(position).getView());
				}
			}
		});

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderLayout);
		int transformer = a.getInt(R.styleable.SliderLayout_pager_animation, 0);
		// The pager_animation value is clamped to the last enum entry, so 0 gives Default and any
		// larger value Accordion.
		setPresetTransformer(Transformer.values()[Math.min(transformer, Transformer.values().length - 1)]);
		indicator.setIndicatorVisibility(a.getInt(R.styleable.SliderLayout_indicator_visibility, 0) == 0
				? PagerIndicator.IndicatorVisibility.Visible : PagerIndicator.IndicatorVisibility.Invisible);
		// Auto cycle is on unless the XML attribute turns it off.
		boolean cycle = a.getBoolean(R.styleable.SliderLayout_auto_cycle, true);
		a.recycle();
		if (cycle) {
			startAutoCycle();
		}
	}

	public <T extends BaseSliderView> void addSlider(T slider) {
		sliders.add(slider);
		// Notifying rebuilds the pages and, through the indicator's data observer, its dots.
		adapter.notifyDataSetChanged();
	}

	public void removeAllSliders() {
		sliders.clear();
		adapter.notifyDataSetChanged();
	}

	public int getSliderCount() {
		return sliders.size();
	}

	public BaseSliderView getSliderView(int position) {
		return sliders.get(position);
	}

	public void setPresetTransformer(Transformer transformer) {
		if (transformer == Transformer.Accordion) {
			viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					// The leaving page folds towards its outer edge, the coming one unfolds.
					page.setPivotX(position < 0 ? 0 : page.getWidth());
					// position is 0 for the centred page and -1 or 1 one page away. For example,
					// at -0.25 the leaving page is scaled to 0.75 width about its left edge, and
					// at 0.25 the coming page is scaled to 0.75 about its right edge.
					page.setScaleX(position < 0 ? 1f + position : 1f - position);
				}
			});
		} else {
			viewPager.setPageTransformer(false, null);
		}
	}

	public void setCustomAnimation(SliderAnimation animation) {
		customAnimation = animation;
	}

	/** Milliseconds each slide shows while auto cycle runs. */
	public void setDuration(long duration) {
		this.duration = duration;
		// A running cycle is restarted so the new delay applies from now, not after the pending
		// post.
		if (autoCycle) {
			startAutoCycle();
		}
	}

	public void setCustomIndicator(PagerIndicator indicator) {
		// The old indicator is hidden only if it is this layout's own child. A custom one placed
		// elsewhere is left as it is.
		if (this.indicator != null && this.indicator.getParent() == this) {
			this.indicator.setVisibility(View.GONE);
		}
		this.indicator = indicator;
		// Hooking the new indicator to the pager draws its dots immediately.
		indicator.setViewPager(viewPager);
	}

	public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility visibility) {
		indicator.setIndicatorVisibility(visibility);
	}

	public void setNestParent(PtrFrameLayout nestParent) {
		this.nestParent = nestParent;
	}

	public void startAutoCycle() {
		autoCycle = true;
		resumeCycle();
	}

	public void stopAutoCycle() {
		autoCycle = false;
		pauseCycle();
	}

	private void resumeCycle() {
		// Removing first leaves exactly one pending task, so repeated resumes don't make pages
		// turn faster.
		handler.removeCallbacks(cycleTask);
		cycling = true;
		handler.postDelayed(cycleTask, duration);
	}

	private void pauseCycle() {
		cycling = false;
		handler.removeCallbacks(cycleTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				pauseCycle();
				break;
			case MotionEvent.ACTION_MOVE:
				// A move counts as sideways when the horizontal distance from the down point
				// exceeds the vertical one. For example, dx 30 and dy 10 asks the nest parent not
				// to intercept.
				if (nestParent != null && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
					nestParent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (autoCycle) {
					resumeCycle();
				}
				break;
		}
		// The event is always passed on, so the pager still receives every touch; this method only
		// observes.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoCycle) {
			resumeCycle();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pauses regardless of autoCycle so no task stays queued after detaching;
		// onAttachedToWindow resumes it if still wanted.
		pauseCycle();
	}
}
