/*
 * Shows one news item whose JSON arrives as the "News" string extra from the news list. The string
 * is parsed once. A JsonContentScrollView then fills the scroll view in this order: photo,
 * divider, title, date and one text block per paragraph. The advertisement is stopped in onStop
 * and restarted in onResume.
 */
package com.alvivo.android.ligaapp;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvivo.android.ligaapp.utils.AdvertisementView;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.JsonContentScrollView;
import com.alvivo.android.ligaapp.utils.ServerKeys;
import com.alvivo.android.ligaapp.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsActivity extends ActionBarActivity {

	private JSONObject data;
	private JsonContentScrollView content;
	private ScrollView scroll;
	private AdvertisementView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		View logoView = UiUtils.setActionBar(actionBar, getLayoutInflater(),
				true, this);
		UiUtils.setBackActionBar(logoView, this);
		setContentView(R.layout.activity_news_details);
		String json = getIntent().getStringExtra("News");
		try {
			data = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LigaApplication application = (LigaApplication) getApplication();
		adView = application.loadAdvertisement(this);
		ImageCache imageCache = application.getCache(this);
		scroll = (ScrollView) findViewById(R.id.scrollView);
		// The content helper adds its views into this scroll view and loads images through the
		// shared cache.
		content = new JsonContentScrollView(this, scroll, imageCache);
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(AppFonts.getFuturaHeavy(getAssets()));
		title.setTextSize(14);
		// Pieces are added in sequence inside one try block, so a missing key stops everything
		// after it. For example, with no FECHA key the image, divider and title appear, but no
		// date or paragraphs.
		try {
			content.addImage(data.getJSONObject(ServerKeys.FOTO.value),
					false);
			content.addDivision();
			content.addTitle(data.getString(ServerKeys.TITULO.value));

			content.addDate(data.getString(ServerKeys.FECHA.value));

			// CONTENIDO holds an array of objects, and each object keeps its own text under the
			// same CONTENIDO key.
			JSONArray array = data.getJSONArray(ServerKeys.CONTENIDO.value);
			for (int x = 0; x < array.length(); x++) {
				JSONObject paragraph = array.getJSONObject(x);
				content.addText(paragraph.getString(ServerKeys.CONTENIDO.value));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onStop() {
		// The advertisement is stopped while the screen is hidden and restarted by onResume.
		adView.stop();
		super.onStop();
	}
	@Override
	protected void onResume() {
		adView.restart();
		super.onResume();
	}
}
