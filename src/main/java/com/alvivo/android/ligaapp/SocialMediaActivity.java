/*
 * Shows the club's Facebook, Twitter and Instagram pages as three swipeable tabs. onCreate sets up
 * the action bar with a back button. It gives the ViewPager an adapter that builds one
 * UrlViewFragment per page, then links the SlidingTabLayout to the pager so the tabs show the
 * adapter's page titles.
 */
package com.alvivo.android.ligaapp;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alvivo.android.ligaapp.fragments.UrlViewFragment;
import com.alvivo.android.ligaapp.slidingtab.SlidingTabLayout;
import com.alvivo.android.ligaapp.utils.UiUtils;

public class SocialMediaActivity extends FragmentActivity {
	private final String facebookUrl = "https://www.facebook.com/example.club";
	private final String youtubeUrl = "http://www.youtube.com/exampleclubtv";
	private final String twitterUrl = "https://twitter.com/exampleclub";
	private final String instaUrl = "https://instagram.com/Example_Club";
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager viewPager;
	private SlidingTabLayout slidingTabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_media);
		ActionBar actionBar = getActionBar();
		View logo = UiUtils.setActionBar(actionBar, getLayoutInflater(), true,
				this);
		UiUtils.setBackActionBar(logo, this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The tabs are linked after the adapter is set, so the pager already has its pages when
		// SlidingTabLayout receives it.
		viewPager.setAdapter(new SlidingPageAdapter(getSupportFragmentManager()));
		slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		slidingTabLayout.setViewPager(viewPager);

	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * getPageTitle and getItem share one page order: position 0 is Facebook, 1 is Twitter and any
	 * other position is Instagram. Changing getCount means updating both methods.
	 */
	class SlidingPageAdapter extends FragmentPagerAdapter {

		public SlidingPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? "Facebook" : 1 == position ? "Twitter"
					: "Instagram";
		}

		/**
		 * FragmentPagerAdapter calls getItem only when it has no stored fragment for a position,
		 * so each page's fragment is built once and then reused.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if (position == 0) {
				fragment = new UrlViewFragment(facebookUrl);
			} else if (1 == position) {
				fragment = new UrlViewFragment(twitterUrl);
			} else {
				fragment = new UrlViewFragment(instaUrl);
			}
			return fragment;
		}

	}

}
