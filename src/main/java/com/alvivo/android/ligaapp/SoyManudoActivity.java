/*
 * Hosts four tabs in a ViewPager with a SlidingTabLayout: wallpapers, radio, a music page and a
 * live stream page. The action-bar refresh button shows only on the wallpapers tab. There it calls
 * refresh on the fragment that instantiateItem remembers. PagerListener updates the button on each
 * page change, stops the advertisement on pages 2 and 3 and restarts it on pages 0 and 1,
 * recording the choice in isShowing. onStop and onResume check isShowing, so they do not restart
 * the ads on pages where they were stopped.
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
import android.view.ViewGroup;
import android.widget.Button;

import com.alvivo.android.ligaapp.fragments.RadioFragment;
import com.alvivo.android.ligaapp.fragments.RefreshFragment;
import com.alvivo.android.ligaapp.fragments.UrlViewFragment;
import com.alvivo.android.ligaapp.fragments.WallpapersFragment;
import com.alvivo.android.ligaapp.slidingtab.SlidingTabLayout;
import com.alvivo.android.ligaapp.utils.AdvertisementView;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.UiUtils;

public class SoyManudoActivity extends FragmentActivity {
	private final String musicUrl = "https://soundcloud.com/exampleclub";
	private final String liveUrl = "http://www.repretel.com/envivo-6";

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager viewPager;
	private PagerListener pagerListener;
	private Button refresh;
	private RefreshFragment refreshFragment;
	private AdvertisementView adView;
	private SlidingTabLayout slidingTabLayout;
	private ImageCache imageCache;
	/**
	 * True while the selected page shows ads; it starts true because the pager opens on page 0.
	 */
	private boolean isShowing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soy_manudo);
		ActionBar actionBar = getActionBar();
		View logo = UiUtils.setActionBar(actionBar, getLayoutInflater(), true,
				this);
		UiUtils.setBackActionBar(logo, this);
		refresh = UiUtils.setRefreshActionBar(logo);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// refreshFragment is set when the pager shows page 0, built or restored.
				refreshFragment.refresh(refresh);
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new SlidingPageAdapter(getSupportFragmentManager()));
		// The listener gets the same button so it can toggle that button's visibility per page.
		pagerListener = new PagerListener(refresh);
		
		slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		slidingTabLayout.setViewPager(viewPager);
		slidingTabLayout.setOnPageChangeListener(pagerListener);
		LigaApplication application = (LigaApplication) getApplication();
		adView = application.loadAdvertisement(this);
		// The pager builds its fragments when it is first laid out, after onCreate returns, so
		// imageCache is already set when getItem passes it on.
		imageCache = application.getCache(this);
	}

	public class PagerListener extends ViewPager.SimpleOnPageChangeListener {

		private Button refresh;

		public PagerListener(Button refresh) {
			this.refresh = refresh;
		
		}

		@Override
		public void onPageSelected(final int position) {
			// For example, page 0 shows the button; pages 1 to 3 make it INVISIBLE, which keeps
			// its space in the action bar.
			refresh.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
			// Advertisements are paused on the music and live pages
			if(position>1){
				isShowing=false;
				adView.stop();	
			}else{
				isShowing=true;
				adView.restart();
			}

		}
	}

	class SlidingPageAdapter extends FragmentPagerAdapter {

		public SlidingPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The titles follow the same order as getItem.
			return position == 0 ? "Wallpapers" : 1 == position ? "Corazón Manudo"
					: 2 == position ? "Música" : "Señal en Vivo";
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if (position == 0) {
				fragment = new WallpapersFragment(imageCache);
			} else if (1 == position) {
				fragment = new RadioFragment(imageCache);
			} else if (2 == position) {
				fragment = new UrlViewFragment(musicUrl);
			} else {
				fragment = new UrlViewFragment(liveUrl);
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment already held by the FragmentManager when there is one, so
			// after a restore page 0 is still captured here.
			Object fragment = super.instantiateItem(container, position);
			// Keeps the wallpapers fragment, built or restored, so the refresh button can reach it.
			if (position == 0) {
				// The cast relies on the page-0 fragment being a RefreshFragment.
				refreshFragment = (RefreshFragment) fragment;
			}
			return fragment;
		}

	}
	@Override
	protected void onStop() {
		// The ads are stopped only if the current page left them running; onResume restarts them
		// under the same condition.
		if(isShowing)adView.stop();
		
		super.onStop();
	}
	@Override
	protected void onResume() {
		if(isShowing)adView.restart();
		
		super.onResume();
	}

}
