/*
 * Shows a list of media entries taken from a JSON document and opens the one the user taps. When
 * the view is created, a background task first shows the locally stored copy, if there is one. It
 * then asks DataUtils to refresh from the remote URL and shows that result when it is not null.
 * Each reload builds the row array from the MEDIA key and installs a new adapter. A tapped VIDEO
 * row opens UrlViewActivity with its URL, and any other row opens GalleryActivity with the whole
 * row.
 */
package com.alvivo.android.ligaapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivo.android.ligaapp.GalleryActivity;
import com.alvivo.android.ligaapp.HomeActivity;
import com.alvivo.android.ligaapp.LigaApplication;
import com.alvivo.android.ligaapp.NavigationDrawerFragment;
import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.UrlViewActivity;
import com.alvivo.android.ligaapp.adapters.MultimediaAdapter;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.DataUtils;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;
import com.alvivo.android.ligaapp.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultimediaFragment extends Fragment implements OnItemClickListener {

	/**
	 * Key under which newInstance stores the section number and onAttach reads it back.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	private ImageCache imageCache;
	private Activity context;
	private ListView list;
	private MultimediaAdapter adapter;
	
	/**
	 * Name of the locally stored copy, used both when reading it and when DataUtils refreshes it.
	 */
	private String localFile = "multimedia";
	private String dataUrl = "https://storage.example/club-data/multimedia.txt";
	/**
	 * Passed with dataUrl and localFile to refreshDataIfNeeded, which decides how it is used.
	 */
	private int interval = 3600;

	/**
	 * onAttach reads the section number from these arguments, so instances are made through this
	 * method.
	 */
	public static MultimediaFragment newInstance(int sectionNumber) {
		MultimediaFragment fragment = new MultimediaFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public MultimediaFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast means only HomeActivity can host this fragment; it is told which section is now
		// shown.
		super.onAttach(activity);
		((HomeActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_multimedia,
				container, false);
		NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.navigation_drawer);
		View topView = UiUtils.setActionBar(getActivity().getActionBar(),
				inflater, true, getActivity());
		UiUtils.setDrawerActionBar(topView, mNavigationDrawerFragment);
		UiUtils.setRefreshActionBar(topView);
		
		// Kept so the background task can pass it to DataUtils and post work to the UI thread.
		context = getActivity();
		list = (ListView) rootView.findViewById(R.id.listView);
		LigaApplication app = ((LigaApplication) getActivity().getApplication());
		imageCache = app.getCache(getActivity());
		
		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setTypeface(AppFonts.getFuturaHeavy(getActivity().getAssets()));
		title.setTextSize(14);
		
		// A new task starts each time the view is created; its string argument is not read.
		new RetrieveData().execute("");

		return rootView;
	}

	private void reload(JSONObject json) {
		// Starts empty, so the adapter still gets an array when the MEDIA key is missing or
		// parsing fails.
		JSONObject[] data = new JSONObject[0];
		try {
			JSONArray media = json.getJSONArray(ServerKeys.MEDIA.value);
			// Sized to the entry count; if one entry is not an object, the loop stops there and
			// that slot and later ones stay null.
			data = new JSONObject[media.length()];
			if(media != null && media.length() > 0) {
				for (int x = 0; x < media.length(); x++) {
					data[x] = media.getJSONObject(x);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// A new adapter on every call lets the refreshed data replace the list first filled from
		// the local copy.
		adapter = new MultimediaAdapter(context, imageCache, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject row = adapter.getItem(position);
		try {
			String type = row.getString(ServerKeys.MEDIA_TYPE.value);
			// Only the exact string VIDEO opens the URL view; a row without a type throws, and the
			// catch below opens nothing.
			if("VIDEO".equals(type)) {
				// The selected item contains an URL to view
				String url = row.getString(ServerKeys.URL.value);
				Intent intent = new Intent(getActivity(), UrlViewActivity.class);
				intent.putExtra("data", url);
				startActivity(intent);
			} else {
				// The selected item contains list of images to view on the Gallery
				Intent intent = new Intent(getActivity(), GalleryActivity.class);
				// The gallery gets the whole row serialized to a string under the same "data" key.
				intent.putExtra("data", row.toString());
				startActivity(intent);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Call the data service using the specified URL and get the server data
	 * or get data from the file stored in the last update
	 */
	private class RetrieveData extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Runs off the UI thread, so it may read the local copy first and then wait for the
		 * network refresh.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			// Load the local data first so the app has some info to show from the first time
			final JSONObject json = DataUtils.getLocalData(context, localFile);
			if(json != null) {
				try {
					// reload touches views, so it is posted to the UI thread while this thread
					// goes on to refresh.
					context.runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	reload(json);
			            }
					});
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Get the data from the new version of the file
			return DataUtils.refreshDataIfNeeded(context, dataUrl, localFile, interval);
		}

		/**
		 * A null result means no new data, and the list keeps showing the local copy; here
		 * runOnUiThread runs at once because this method is already on the UI thread.
		 */
		@Override
		protected void onPostExecute(final JSONObject result) {
			if(result != null) {
				try {
					context.runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	reload(result);
			            }
					});
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
