package com.alvivo.android.ligaapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.alvivo.android.ligaapp.fragments.CamerinoFragment;
import com.alvivo.android.ligaapp.fragments.CheckInFragment;
import com.alvivo.android.ligaapp.fragments.ConfigurationFragment;
import com.alvivo.android.ligaapp.fragments.HistoryFragment;
import com.alvivo.android.ligaapp.fragments.HomeFragment;
import com.alvivo.android.ligaapp.fragments.MultimediaFragment;
import com.alvivo.android.ligaapp.fragments.SociosFragment;
import com.alvivo.android.ligaapp.utils.AdvertisementView;
import com.alvivo.android.ligaapp.utils.UiUtils;
import com.alvivo.android.ligaapp.utils.UserPreferences;

/**
 * Main screen: the navigation drawer picks which section fragment fills the container.
 */
public class HomeActivity extends FragmentActivity {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private AdvertisementView adView;
	/**
	 * Section number of the fragment shown, as each section reports it from onAttach.
	 */
	private int mSection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom action bar must exist before the first section, since HomeFragment reads it.
		View topView = UiUtils.setActionBar(getActionBar(), getLayoutInflater(), true, this);
		setContentView(R.layout.activity_home);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		UiUtils.setDrawerActionBar(topView, mNavigationDrawerFragment);
		// onResume and onStop call adView with no null check, so it has to be set here in
		// onCreate.
		adView = ((LigaApplication) getApplication()).loadAdvertisement(this);
	}

	/**
	 * Shows the section of the drawer row, in SideDrawerAdapter's order; the blank last row shows
	 * nothing new.
	 */
	public void onNavigationDrawerItemSelected(int position) {
		Fragment fragment;
		switch (position) {
		// Sections are numbered from 1, so drawer row 0 becomes section 1 and row 6 becomes
		// section 7.
		case 0: fragment = HomeFragment.newInstance(position + 1); break;
		case 1: fragment = CheckInFragment.newInstance(position + 1); break;
		case 2: fragment = CamerinoFragment.newInstance(position + 1); break;
		case 3: fragment = MultimediaFragment.newInstance(position + 1); break;
		case 4: fragment = SociosFragment.newInstance(position + 1); break;
		case 5: fragment = HistoryFragment.newInstance(position + 1); break;
		case 6: fragment = ConfigurationFragment.newInstance(position + 1); break;
		// Any other position, including the blank last row, keeps the current section on screen
		// and commits nothing.
		default: return;
		}
		// replace removes whatever section fragment the container held, so only the chosen section
		// stays attached.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	/**
	 * Each section calls this as it attaches, so mSection follows the fragment that attached last.
	 */
	public void onSectionAttached(int number) {
		mSection = number;
	}

	@Override
	protected void onStop() {
		adView.stop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		adView.restart();
		super.onResume();
		// A pushed message saved by GcmIntentService is shown once, then forgotten.
		String msg = UserPreferences.getNotifMsg(this);
		if (msg != null) {
			UiUtils.showNotifDialog(this, "Liga Liga", msg);
			UserPreferences.deleteNotifMsg(this);
		}
	}
}
