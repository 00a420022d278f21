/*
 * Hosts a two-tab pager under a sliding tab strip. The first tab holds member information and the
 * second the services page. On attach it tells HomeActivity which section is shown, and when the
 * view is created it sets up the action bar with the drawer button. It takes the image cache from
 * the application and hands it to each page fragment when the pager creates that page.
 */
package com.alvivo.android.ligaapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvivo.android.ligaapp.HomeActivity;
import com.alvivo.android.ligaapp.LigaApplication;
import com.alvivo.android.ligaapp.NavigationDrawerFragment;
import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.slidingtab.SlidingTabLayout;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.UiUtils;

public class SociosFragment extends Fragment {

	/**
	 * Key under which newInstance stores the section number and onAttach reads it back.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	private SlidingTabLayout slidingTabLayout;
	private ViewPager viewPager;
	private ImageCache imageCache;

	/**
	 * onAttach reads the section number from these arguments, so instances are made through this
	 * method.
	 */
	public static SociosFragment newInstance(int sectionNumber) {
		SociosFragment fragment = new SociosFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public SociosFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast means only HomeActivity can host this fragment.
		super.onAttach(activity);
		((HomeActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_socios, container,
				false);
		NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		View topView = UiUtils.setActionBar(getActivity().getActionBar(),
				inflater, true, getActivity());
		UiUtils.setDrawerActionBar(topView, mNavigationDrawerFragment);
		
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// The pager uses this fragment's child fragment manager, so the pages go with it.
		viewPager.setAdapter(new SociosPageAdapter(getChildFragmentManager()));

		slidingTabLayout = (SlidingTabLayout) rootView
				.findViewById(R.id.sliding_tabs);
		// The tab strip takes its titles from the adapter's getPageTitle and follows the pager's
		// page changes.
		slidingTabLayout.setViewPager(viewPager);
		
		LigaApplication app = ((LigaApplication) getActivity().getApplication());
		// getItem reads this field when the pager creates a page, so each page gets the value it
		// has at that moment.
		imageCache = app.getCache(getActivity());

		return rootView;
	}

	/**
	 * Creates pages on demand through getItem and may destroy pages and create them again as the
	 * user swipes.
	 */
	class SociosPageAdapter extends FragmentStatePagerAdapter {

		public SociosPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count is fixed at two; getPageTitle and getItem treat any position other
			// than 0 as the Servicios page.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? "Socios" : "Servicios";
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;

			if (position == 0) {
				// Each call builds a new page fragment and hands it the host's cache.
				fragment = new SociosInfoFragment(imageCache);
			} else {
				fragment = new ServiciosFragment(imageCache);
			}

			return fragment;
		}

		/**
		 * Returning null saves no page state, so when the pager is recreated it builds fresh pages
		 * through getItem.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
