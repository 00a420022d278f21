package com.alvivo.android.ligaapp.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.utils.DataUtils;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.JsonContentScrollView;

import org.json.JSONObject;

/**
 * Renders member info from JSON into a scroll view, first from the cache and then from a refresh.
 */
public class SociosInfoFragment extends Fragment {

	private ImageCache imageCache;
	private JsonContentScrollView content;
	private ScrollView scroll;
	private Activity context;
	
	private String localFile = "infosocios";
	private String dataUrl = "https://storage.example/club-data/info-socios.txt";
	/**
	 * A daily interval, if DataUtils counts in seconds: 86400.
	 */
	private int interval = 86400;

	public SociosInfoFragment() {
		this(ImageCache.getInstance());
	}

	public SociosInfoFragment(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_socios_info, container,
				false);
		
		context = getActivity();
		scroll = (ScrollView) view.findViewById(R.id.scrollView);
		
		content = new JsonContentScrollView(getActivity(), scroll, imageCache);
		
		new RetrieveData().execute("");

		return view;
	}
	
	/**
	 * Each call hands the whole JSON to the content view to render again.
	 */
	private void reload(JSONObject json) {
		content.loadContent(json);
	}
	
	/**
	 * Call the data service using the specified URL and get the server data
	 * or get data from the file stored in the last update
	 */
	private class RetrieveData extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// Load the local data first so the app has some info to show from the first time
			final JSONObject json = DataUtils.getLocalData(context, localFile);
			if(json != null) {
				try {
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
