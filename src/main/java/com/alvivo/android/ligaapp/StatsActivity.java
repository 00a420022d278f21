/*
 * Shows two swipeable pages, a calendar and a standings table, under sliding tabs, with one
 * action-bar button that refreshes whichever page is showing. The pager adapter builds each page
 * with the shared image cache and stores every instantiated page in the fragments array. The
 * refresh listener reads that array by the pager's current item. The advertisement view from the
 * application is stopped in onStop and restarted in onResume.
 */
package com.alvivo.android.ligaapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvivo.android.ligaapp.fragments.CalendarFragment;
import com.alvivo.android.ligaapp.fragments.RefreshFragment;
import com.alvivo.android.ligaapp.fragments.StandingsFragment;
import com.alvivo.android.ligaapp.slidingtab.SlidingTabLayout;
import com.alvivo.android.ligaapp.utils.AdvertisementView;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.UiUtils;

public class StatsActivity extends FragmentActivity{
	
	private AdvertisementView adView;
	private ImageCache imageCache;
	private RefreshFragment[] fragments;
	
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private Button refresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats);
		
		View view = UiUtils.setActionBar(getActionBar(), getLayoutInflater(), true, this);
		UiUtils.setBackActionBar(view, this);
		
		LigaApplication app=(LigaApplication)getApplication();
		// Kept in a field because onStop and onResume both call it without a null check, so the
		// application must return a view here.
		adView = app.loadAdvertisement(this);
		imageCache=app.getCache(this);
		
		refresh=UiUtils.setRefreshActionBar(view);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Indexes by the pager's current page, whose fragment instantiateItem stored.
				fragments[viewPager.getCurrentItem()].refresh(refresh);
				
			}
		});
		
		// Filled by StatsPageAdapter.instantiateItem, also for a page restored after the activity
		// is re-created, which getItem does not see.
		fragments=new RefreshFragment[2];
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        // The array is assigned before the adapter is attached, so instantiateItem always has
        // somewhere to store pages whenever the pager calls it.
        viewPager.setAdapter(new StatsPageAdapter(getSupportFragmentManager()));
        
        slidingTabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabs);        
        slidingTabLayout.setViewPager(viewPager);
		
	}
	
	@Override
	protected void onStop() {
		// Stopping here and restarting in onResume ties the advertisement to the activity being in
		// the foreground.
		adView.stop();
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		adView.restart();
		super.onResume();
	}
	
	class StatsPageAdapter extends FragmentPagerAdapter{

		public StatsPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at two: position 0 is the calendar and any other position the standings,
			// matching getPageTitle and the size of the fragments array.
			return 2;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return position==0? "Calendario" : "Posiciones";
		}

		@Override
		public Fragment getItem(int position) {
			
			Fragment f;
			
			// The fragment manager asks for a page only when it holds none for this position, so
			// each call builds a new fragment that shares the activity's image cache.
			if(position==0)
				f=new CalendarFragment(imageCache);
			else
				f=new StandingsFragment(imageCache);
			
			return f;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object f = super.instantiateItem(container, position);
			// Every page must implement RefreshFragment, or this cast fails at runtime.
			fragments[position]=(RefreshFragment) f;
			return f;
		}
		
	}

}
