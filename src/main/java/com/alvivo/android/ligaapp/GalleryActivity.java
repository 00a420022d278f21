/*
 * Shows a grid of media items taken from the JSON string in the "data" intent extra and opens a
 * tapped item in ImageViewerActivity. onCreate reads the array under the media data key into a
 * JSONObject array, then gives it and the application's image cache to a GalleryAdapter. The
 * activity registers itself as the grid's click listener. A tapped row travels on as a JSON string
 * in the "Image" extra, which the viewer parses. Advertisement stop and restart follow onStop and
 * onResume.
 */
package com.alvivo.android.ligaapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvivo.android.ligaapp.adapters.GalleryAdapter;
import com.alvivo.android.ligaapp.utils.AdvertisementView;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;
import com.alvivo.android.ligaapp.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	
	private GalleryAdapter adapter;
	private GridView grid;
	/**
	 * Stays null when parsing fails, which leaves the grid with no adapter and no click listener.
	 */
	private JSONObject[] data;
	private AdvertisementView adView;
	private Context context;
	private ImageCache imageCache;

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		ActionBar actionBar = getActionBar();
		View v = UiUtils.setActionBar(actionBar, getLayoutInflater (), true, this);
		UiUtils.setBackActionBar (v, this);
		context = this;
		grid = (GridView) findViewById (R.id.grid);
		LigaApplication app = (LigaApplication) getApplication ();
    adView = app.loadAdvertisement(this);
    imageCache = app.getCache(this);
    TextView title = (TextView) findViewById (R.id.title);
    title.setTypeface (AppFonts.getFuturaHeavy (getAssets ()));
    title.setTextSize (14);
    String json = getIntent().getStringExtra("data");
    try {
			JSONObject jsonData = new JSONObject(json);
			JSONArray rows = jsonData.getJSONArray (ServerKeys.MEDIA_DATA.value);
			// Sized from the array so index x matches grid position x; an empty array gives an
			// empty adapter that is still attached.
			data = new JSONObject[rows.length ()];
			for (int x = 0; x < rows.length (); x ++) {
				data[x] = rows.getJSONObject (x);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    // set data!
    if (data != null) {
    	adapter = new GalleryAdapter(this, imageCache, data);
    	grid.setAdapter(adapter);
    	grid.setOnItemClickListener(this);
    }
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// The whole row is passed on, so the viewer gets every key it has, including the URL it
		// reads to show the image.
		JSONObject row = adapter.getItem(pos);
		Intent intent = new Intent(this, ImageViewerActivity.class);
		intent.putExtra("Image", row.toString ());
		startActivity(intent);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStop()
	 */
	@Override
	protected void onStop() {
		adView.stop ();
		super.onStop();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		adView.restart ();
		super.onResume();
	}
	
}
