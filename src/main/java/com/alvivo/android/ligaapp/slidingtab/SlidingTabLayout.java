/*
 * A horizontally scrolling strip that builds one equal-width text tab per pager page and colours
 * the current one. setViewPager must run after the pager has its adapter: it installs the strip's
 * own page listener on the pager, rebuilds the tabs from the adapter's titles and marks the
 * current page. That inner listener recolours the tabs on each page selection and forwards every
 * pager event to the optional outside listener. Callers therefore register through
 * setOnPageChangeListener, not on the pager, where they would replace the strip's listener.
 */
package com.alvivo.android.ligaapp.slidingtab;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.UiUtils;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter; a tapped tab selects its
 * page and the current page's tab is highlighted.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final LinearLayout tabStrip;
	private ViewPager viewPager;
	/**
	 * Page changes are handed on to this listener, which may be set before or after the pager.
	 */
	private ViewPager.OnPageChangeListener viewPagerPageChangeListener;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport lets the weighted tabs stretch across the full width when their text would
		// not fill it.
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabStrip = new LinearLayout(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		viewPagerPageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// This replaces any listener set directly on the pager, so outside listeners get page
		// events only through the forwarding below.
		viewPager.setOnPageChangeListener(new InternalViewPagerListener());
		// Calling setViewPager again rebuilds the tabs instead of appending to them.
		tabStrip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = UiUtils.toDP(getContext(), 12);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTypeface(AppFonts.getFuturaHeavy(getContext().getAssets()));
			tab.setPadding(padding, padding, padding, padding);
			// Copied into a final local so each click listener keeps its own page index.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SlidingTabLayout.this.viewPager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 splits the strip equally; three tabs, for example, each
			// take a third.
			tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the pager's current page right away, so the highlight matches when the strip is
		// attached and not only after the next swipe.
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			TextView tab = (TextView) tabStrip.getChildAt(i);
			// Only the tab at position gets the selected state and the red colours; a position out
			// of range leaves every tab plain.
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? Color.WHITE : Color.parseColor("#AAAAAA"));
			tab.setBackgroundColor(Color.parseColor(i == position ? "#FE0002" : "#1c1c1c"));
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The outside listener is optional, and events are dropped while none is set.
			if (viewPagerPageChangeListener != null) {
				viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			select(position);
			if (viewPagerPageChangeListener != null) {
				viewPagerPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (viewPagerPageChangeListener != null) {
				viewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}
}
