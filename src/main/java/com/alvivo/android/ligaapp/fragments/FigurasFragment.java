/*
 * Shows a selectable list of JSON entries, filled first from a locally stored copy and then from a
 * server refresh. onCreateView inflates the layout, keeps the host activity and starts
 * RetrieveData. That task reads the local file on a background thread and posts reload with it to
 * the UI thread. It then passes any non-null result of DataUtils.refreshDataIfNeeded to reload as
 * well. Each reload binds a new FigurasAdapter, and tapping a row marks that row as selected in
 * the current adapter.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.adapters.FigurasAdapter;
import com.alvivo.android.ligaapp.utils.DataUtils;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FigurasFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView list;
	private Activity context;
	/**
	 * Same name is used to read the local copy and to tell refreshDataIfNeeded where the
	 * downloaded data belongs.
	 */
	private String localFile = "figuras";
	private String dataUrl =  "https://storage.googleapis.com/liga-data/figuras2.txt";
	/**
	 * Interval that refreshDataIfNeeded uses to decide whether the local copy must be fetched
	 * again.
	 */
	private int interval = 86400;
	private FigurasAdapter adapter;
	private ImageCache imageCache;

	/**
	 * Used when the framework re-creates this fragment; it takes the shared cache.
	 */
	public FigurasFragment() {
		this(ImageCache.getInstance());
	}

	/**
	 * Every adapter built in reload gets this cache for its images.
	 */
	public FigurasFragment(ImageCache imageCache){
		this.imageCache =imageCache;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_figuras, container, false);

		list = (ListView) rootView.findViewById(R.id.figuras);
		context = getActivity();
		// context must already be set here, because doInBackground uses it from the background
		// thread.
		new RetrieveData().execute("");


		return rootView;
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
					// reload changes the ListView, so it is posted to the UI thread instead of
					// running on this worker thread.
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

			// A null result leaves the list as the local pass showed it.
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
		JSONArray figuras = null;
		// Starts as an empty array, so a missing key or bad JSON still gives the adapter zero rows
		// instead of null.
		JSONObject[] data = new JSONObject[0];
		try {
			 figuras = json.getJSONArray(ServerKeys.FIGURAS.value);
			data = new JSONObject[figuras.length()];
			if(figuras != null && figuras.length() > 0){

				// For a 3-element array, data gets length 3 and indices 0, 1 and 2 are filled in
				// order.
				for (int x = 0; x < figuras.length(); x++) {
					data[x] = figuras.getJSONObject(x);
				}
			}
		}catch (JSONException ex){
			ex.printStackTrace();
		}
		// Each reload replaces the adapter, so any earlier row selection is dropped.
		adapter = new FigurasAdapter(context, imageCache,list, data);

			list.setAdapter(adapter);
		list.setOnItemClickListener(this);

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selection lives in the adapter, and notifyDataSetChanged makes the rows redraw to
		// show it.
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();




	}
}
