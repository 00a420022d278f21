/*
 * Shows a list of news items read from a JSON document, first from a local copy and then from the
 * network. onCreate sets up the action bar, starts the refresh button spinning and runs a
 * RetrieveData task. That task hands any local copy to reload on the UI thread, then asks
 * DataUtils for fresh data, which onPostExecute passes to reload again. reload rebuilds the
 * adapter and stops the spin. Tapping a row opens NewsDetailsActivity with that row's JSON, and
 * the advertisement is paused in onStop and restarted in onResume.
 */
package com.alvivo.android.ligaapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivo.android.ligaapp.adapters.NewsAdapter;
import com.alvivo.android.ligaapp.utils.AdvertisementView;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.DataUtils;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;
import com.alvivo.android.ligaapp.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Name under which DataUtils stores and reads the local copy of the news JSON.
	 */
	private String localFile = "news";
	private String dataUrl = "http://content-host.example/app/data/noticias.txt";
	/**
	 * Interval passed to DataUtils.refreshDataIfNeeded on automatic loads; its units are those
	 * that method uses.
	 */
	private int interval = 3600;
	private ListView list;
	private Context context;
	private Button refresh;
	private ImageCache imageCache;
	private NewsAdapter adapter;
	private AdvertisementView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news);

		ActionBar actionBar = getActionBar();
		View logo = UiUtils.setActionBar(actionBar, getLayoutInflater(), true,
				this);
		UiUtils.setBackActionBar(logo, this);
		// Kept so the click listener and the background task can reach the activity as a Context.
		context = this;
		list = (ListView) this.findViewById(R.id.newsList);
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(AppFonts.getFuturaHeavy(getAssets()));
		title.setTextSize(14);
		refresh = UiUtils.setRefreshActionBar(logo);
		// A manual refresh spins the button and runs a task that skips showing the local copy and
		// passes an interval of 0.
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Animation anim = AnimationUtils.loadAnimation(context,
						R.layout.rotate);
				refresh.startAnimation(anim);
				new RetrieveData(true).execute("");
			}
		});
		LigaApplication application = (LigaApplication) getApplication();
		adView = application.loadAdvertisement(this);
		imageCache = application.getCache(this);
		// The button keeps spinning until reload clears the animation.
		Animation anim = AnimationUtils.loadAnimation(this, R.layout.rotate);
		refresh.startAnimation(anim);
		new RetrieveData(false).execute("");
	}

	/**
	 * Copies the NOTICIAS array into an array of rows and replaces the list adapter. If the key is
	 * missing or is not an array, the JSONException is printed, an empty adapter is set and the
	 * spin still stops.
	 */
	private void reload(JSONObject result){
		JSONObject[] data=new JSONObject[0];
		try {
			JSONArray objects = result.getJSONArray(ServerKeys.NOTICIAS.value);
			data=new JSONObject[objects.length()];
			if(null!=objects&&objects.length()>0){
				for(int x=0;x<objects.length();x++){
					data[x]=objects.getJSONObject(x);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter = new NewsAdapter(this, imageCache, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		refresh.clearAnimation();
	}

	private class RetrieveData extends AsyncTask<String, Void, JSONObject> {

		/**
		 * True when the user asked for a refresh rather than the screen opening.
		 */
		boolean isRefresh = false;

		public RetrieveData(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// On an automatic load the cached data is shown at once, so the list is filled while
			// the network request runs.
			final JSONObject json = DataUtils.getLocalData(context, localFile);
			if (null != json && !isRefresh) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reload(json);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			// For example, an automatic load passes 3600 and a manual refresh passes 0; how the
			// interval decides whether to download is up to DataUtils.
			return DataUtils.refreshDataIfNeeded(context, dataUrl, localFile,
					!isRefresh ? interval : 0);
		}

		@Override
		protected void onPostExecute(final JSONObject result) {
			// A null result leaves the list as it was. After a manual refresh the button then
			// keeps spinning, because only reload clears it.
			if (null != result) {
				try {
					// onPostExecute already runs on the UI thread, so runOnUiThread calls reload
					// straight away.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reload(result);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is sent as a JSON string under the "News" key, which NewsDetailsActivity parses
		// back.
		JSONObject row = adapter.getItem(position);
		Intent intent = new Intent(this, NewsDetailsActivity.class);
		intent.putExtra("News", row.toString());
		startActivity(intent);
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
	}
}
