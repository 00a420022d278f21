/*
 * Shows the detail screen for one squad member whose record arrives as a JSON string in the "data"
 * intent extra. onCreate parses it and picks the player or staff layout by whether the record has
 * the goals key. It then fills each text field through setValue with the shared book font, loads
 * the photo through the application's image cache, and wires the two social buttons. Staff records
 * hand their remaining content to a JsonContentScrollView instead of fixed fields. The
 * advertisement view made in onCreate is stopped in onStop and restarted in onResume.
 */
package com.alvivo.android.ligaapp;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvivo.android.ligaapp.utils.AdvertisementView;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.JsonContentScrollView;
import com.alvivo.android.ligaapp.utils.ServerKeys;
import com.alvivo.android.ligaapp.utils.UiUtils;
import com.alvivo.android.ligaapp.utils.UrlImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class CamerinoDetailsActivity extends ActionBarActivity {

	/**
	 * True when the record carries the goals key; it chooses the layout and which fields and
	 * labels are filled, because the staff layout has no player-only views.
	 */
	private boolean isPlayer;
	private JSONObject data;
	private AdvertisementView adView;
	private ImageCache cache;

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String json = getIntent().getStringExtra("data");
		try { data = new JSONObject(json); } catch (JSONException e) { e.printStackTrace(); }
		// Only the goals key decides player versus staff, so a record without it gets the staff
		// layout even if it has other player keys.
		isPlayer = data.has (ServerKeys.GOLES.value);
		setContentView(isPlayer ? R.layout.activity_camerino_details :
			R.layout.activity_camerino_staff_details);
		ActionBar actionBar = getActionBar();
		View v = UiUtils.setActionBar(actionBar, getLayoutInflater (), true, this);
		UiUtils.setBackActionBar (v, this);
		LigaApplication app = (LigaApplication) getApplication ();
    adView = app.loadAdvertisement(this);
    cache = app.getCache(this);
    TextView title = (TextView) findViewById (R.id.title);
    title.setTypeface (AppFonts.getFuturaHeavy (getAssets ()));
    title.setTextSize (14);
    // Every field sits in this one try block, so the first missing key makes getString throw and
    // skips every later step, including the label fonts and the social buttons.
    try {
    	Typeface font = AppFonts.getFuturaBook(getAssets ());
    	UrlImageView img = (UrlImageView) findViewById (R.id.foto);
    	String url = data.getString(ServerKeys.FOTO.value);
    	UiUtils.loadImageUrl(cache, img, url, R.drawable.loading750x410);
    	UiUtils.setImageHeight(this, img, 750, 600);
    	TextView nombre = (TextView) findViewById (R.id.nombre);
    	// Dashes in the stored name are shown as spaces; for example "Juan-Perez" becomes "Juan
    	// Perez".
    	nombre.setText(data.getString(ServerKeys.NOMBRE.value)
    		.replace ("-", " "));
    	nombre.setTypeface (font);
    	setValue(R.id.posicion, data, ServerKeys.POSICION, font);
    	setValue(R.id.nacimiento, data, ServerKeys.NACIMIENTO, font);
    	if (isPlayer) {
    		setValue(R.id.numero, data, ServerKeys.NUMERO, font);
    		setValue(R.id.perfil, data, ServerKeys.PERFIL, font);
	    	setValue(R.id.estatura, data, ServerKeys.ESTATURA, font);
	    	setValue(R.id.peso, data, ServerKeys.PESO, font);
	    	setValue(R.id.clubes, data, ServerKeys.EQUIPOS, font);
	    	setValue(R.id.debut, data, ServerKeys.DEBUT, font);
	    	setValue(R.id.temporadas, data, ServerKeys.TEMPS, font);
	    	setValue(R.id.temporadas_lda, data, ServerKeys.TEMPS_LDA, font);
	    	setValue(R.id.juegos, data, ServerKeys.PARTIDOS, font);
	    	setValue(R.id.juegos_lda, data, ServerKeys.PARTIDOS_LDA, font);
	    	setValue(R.id.juegos_sele, data, ServerKeys.PARTIDOS_SELE, font);
	    	setValue(R.id.titulos, data, ServerKeys.TITULOS, font);
	    	setValue(R.id.goles, data, ServerKeys.GOLES, font);
    	} else {
    		// Staff records have no fixed fields beyond position and birth, so the rest of the
    		// JSON is rendered into the scroll view by JsonContentScrollView.
    		ScrollView scroll = (ScrollView) findViewById (R.id.scrollView);
    		JsonContentScrollView content = new JsonContentScrollView (this, scroll, cache);
    		content.loadContent (data);
    	}
    	// font
    	((TextView)findViewById (R.id.label1)).setTypeface (font);
    	((TextView)findViewById (R.id.label2)).setTypeface (font);
    	// Labels 3 to 15 belong to the player layout, so they are styled only when isPlayer is
    	// true.
    	if (isPlayer) {
	    	((TextView)findViewById (R.id.label3)).setTypeface (font);
	    	((TextView)findViewById (R.id.label4)).setTypeface (font);
	    	((TextView)findViewById (R.id.label5)).setTypeface (font);
	    	((TextView)findViewById (R.id.label6)).setTypeface (font);
	    	((TextView)findViewById (R.id.label7)).setTypeface (font);
	    	((TextView)findViewById (R.id.label8)).setTypeface (font);
	    	((TextView)findViewById (R.id.label9)).setTypeface (font);
	    	((TextView)findViewById (R.id.label10)).setTypeface (font);
	    	((TextView)findViewById (R.id.label11)).setTypeface (font);
	    	((TextView)findViewById (R.id.label12)).setTypeface (font);
	    	((TextView)findViewById (R.id.label13)).setTypeface (font);
	    	((TextView)findViewById (R.id.label14)).setTypeface (font);
	    	((TextView)findViewById (R.id.label15)).setTypeface (font);
    	}
    	// social links
    	Button fb = (Button) findViewById (R.id.facebookButton);
    	Button tw = (Button) findViewById (R.id.twitterButton);
    	// getString throws when a key is absent, which ends the try block before either button is
    	// wired; an empty value instead disables that button below.
    	final String fbUrl = data.getString(ServerKeys.FACEBOOK.value);
    	final String twUrl = data.getString(ServerKeys.TWITTER.value);
    	// facebook
    	if (fbUrl != null && !fbUrl.isEmpty ())
    		fb.setOnClickListener (new View.OnClickListener () {
					@Override
					public void onClick(View v) {
						// Opens the profile link in whichever installed app handles ACTION_VIEW
						// for that URI.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl));
						startActivity(browserIntent);
					}
    		});
    	else
    		fb.setEnabled (false);
    	// twitter
    	if (twUrl != null && !twUrl.isEmpty ())
    		tw.setOnClickListener (new View.OnClickListener () {
					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twUrl));
						startActivity(browserIntent);
					}
    		});
    	else
    		tw.setEnabled (false);
    } catch (JSONException e) { e.printStackTrace(); }
	}

	/**
	 * Sets the text of the given field from the JSON value of the key and applies the font.
	 */
	private void setValue(int id, JSONObject data, ServerKeys key, Typeface font) throws JSONException {
		// Throws JSONException when the key is absent, which aborts the rest of onCreate's try
		// block rather than leaving just this field blank.
		TextView field = (TextView) findViewById (id);
		field.setText (data.getString(key.value));
		field.setTypeface (font);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStop()
	 */
	@Override
	protected void onStop() {
		// Pauses the advertisement while the screen is hidden; onResume restarts it, and both rely
		// on adView having been set in onCreate.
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
