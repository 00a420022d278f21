/*
 * Builds the drawer's section list in code and keeps the selected row across recreation.
 * HomeActivity must call setUp after the fragment's view exists, because setUp selects the saved
 * row and selectItem touches the list view. Each selection checks the row, closes the drawer and
 * asks HomeActivity to swap the content fragment. The open, close and isOpen helpers act on the
 * view that setUp finds by id, so they also need setUp first.
 */
package com.alvivo.android.ligaapp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvivo.android.ligaapp.adapters.SideDrawerAdapter;

/**
 * The drawer's list of sections; a tapped row closes the drawer and has HomeActivity show it.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Bundle key under which the selected row survives recreation.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	private int mCurrentSelectedPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the row so that setUp shows the same section again after recreation, not
			// the first one.
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setBackgroundColor(Color.parseColor("#1c1c1c"));
		mDrawerListView.setAdapter(new SideDrawerAdapter(getActivity()));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	/**
	 * Binds the fragment to its drawer and shows the selected section, Inicio on first start.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		selectItem(mCurrentSelectedPosition);
	}

	/**
	 * The cast requires the host activity to be a HomeActivity. The row is checked and the drawer
	 * closed before the activity replaces the content fragment.
	 */
	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		mDrawerListView.setItemChecked(position, true);
		closeDrawer();
		((HomeActivity) getActivity()).onNavigationDrawerItemSelected(position);
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}
}
