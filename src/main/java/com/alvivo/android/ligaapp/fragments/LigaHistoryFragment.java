/*
 * Shows history content that JsonContentScrollView renders into a ScrollView. onCreateView sets up
 * that renderer and starts RetrieveData. The task reads the locally stored JSON on a background
 * thread and posts it to reload on the UI thread. It then passes any non-null result of
 * DataUtils.refreshDataIfNeeded to reload again. Each reload hands the whole JSON object to
 * loadContent.
 */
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

public class LigaHistoryFragment extends Fragment {

	private JsonContentScrollView content;
	private String localFile = "historia";
	private String dataUrl =  "https://storage.googleapis.com/liga-data/historia.txt";
	private int interval = 86400;
	private ScrollView scroll;
	private Activity context;
	private ImageCache imageCache;
	public LigaHistoryFragment() {
		// Used when no cache is passed in. It takes the shared ImageCache instance.
		this(ImageCache.getInstance());
	}

	public LigaHistoryFragment(ImageCache imageCache){
		this.imageCache=imageCache;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragment_liga_history, container, false);

		context = getActivity();
		scroll =(ScrollView) view.findViewById(R.id.scrollView);
		// content must exist before the task starts, because reload writes into it as soon as
		// local data is found.
		content = new JsonContentScrollView(getActivity(), scroll, imageCache);

		// context is set above, because the background work reads it.
		new RetrieveData().execute("");


		return view;
	}

	/**
	 * Shows the locally cached data, then refreshes it from the server when needed.
	 * */
	private class RetrieveData extends AsyncTask<String, Void, JSONObject> {


		@Override
		protected JSONObject doInBackground(String... args) {
			final JSONObject json = DataUtils.getLocalData(context,localFile);
			if (json != null){
				try {
					// loadContent changes views, so the local data is shown through the UI thread.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reload(json);
						}
					});
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

			// A null result leaves the content that the local pass showed.
			return DataUtils.refreshDataIfNeeded(context, dataUrl, localFile, interval);
		}

		@Override
		protected void onPostExecute(final JSONObject result) {
			if (result != null){
				try {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reload(result);
						}
					});
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}

	private void reload(JSONObject json){
		// Each call passes the full JSON object, so the server result is rendered after the local
		// copy.
		content.loadContent(json);
	}
}
