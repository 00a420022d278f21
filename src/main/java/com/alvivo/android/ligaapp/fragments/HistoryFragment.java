/*
 * Hosts four tabbed pages in a ViewPager that is bound to a SlidingTabLayout. newInstance stores a
 * section number in the arguments, and onAttach reports it to the HomeActivity host. onCreateView
 * sets up the action bar and its drawer button, installs the pager adapter, links the tabs, and
 * then takes the image cache from the application. The nested adapter maps each page position to a
 * title and a new page fragment, and hands each page that cache.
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

public class HistoryFragment extends Fragment {

	/**
	 * The fragment argument representing the section number for a
	 * fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private ViewPager viewPager;
	private SlidingTabLayout slidingTabLayout;
	private ImageCache imageCache;
	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static HistoryFragment newInstance(int sectionNumber) {
		HistoryFragment fragment = new HistoryFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public HistoryFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((HomeActivity) activity).onSectionAttached(
				getArguments().getInt(ARG_SECTION_NUMBER));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_history, container,
				false);
		// The drawer fragment is looked up so that setDrawerActionBar can tie the action-bar
		// button to it.
		NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
				getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		View topView = UiUtils.setActionBar(getActivity().getActionBar(), inflater, true,getActivity());
		UiUtils.setDrawerActionBar(topView,mNavigationDrawerFragment);
	 	// Get the ViewPager
		viewPager = (ViewPager ) rootView.findViewById(R.id.viewpager);
		// Get the ViewPager Adapter and pass it to viewpager
		viewPager.setAdapter(new HistoryPageAdapter(getChildFragmentManager()));

		// Now get the Sliding tab
		slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
		// Now pass the ViewPager to the Sliding Tab Layout to bind them together
		slidingTabLayout.setViewPager(viewPager);

		// Each page fragment is built with this cache, which is stored in a field that the adapter
		// reads in getItem.
		LigaApplication app = (LigaApplication) getActivity().getApplication();
		imageCache = app.getCache(getActivity());

		return rootView;
	}

					/**
					 * Positions 0 to 3 map to the same page in getPageTitle and getItem. For
					 * example, position 1 gives the tab "Figuras" and a FigurasFragment. Any
					 * position from 3 up falls through to the last choice.
					 */
					class HistoryPageAdapter extends FragmentStatePagerAdapter {

						public HistoryPageAdapter(FragmentManager fm) {
							super(fm);

						}
						@Override
						public int getCount() {
							// This must match the number of cases in getPageTitle and getItem.
							// Positions past 3 would all repeat the last page.
							return  4;
						}

						@Override
						public CharSequence getPageTitle(int position) {
							return position == 0 ?"Historia": 1 == position ? "Figuras" : 2 == position ? "Títulos":"Estadio" ;
						}

						@Override
						public Fragment getItem(int position) {
							Fragment fragment = position == 0? new LigaHistoryFragment(imageCache):1 == position ? new FigurasFragment(imageCache) : 2 == position ? new TitulosFragment(imageCache):new EstadioFragment(imageCache);
							return fragment;
						}

						@Override
						public Parcelable saveState() {
							return null;
						}
					}



	}
