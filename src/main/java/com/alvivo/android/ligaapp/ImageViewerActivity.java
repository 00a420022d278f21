/*
 * Displays one image, given as JSON in the "Image" extra, in a zoomable WebView and offers save,
 * Facebook and share actions. The URL read from the extra feeds the WebView. It is also the key
 * for a bitmap taken from the shared cache or, on a miss, downloaded by DownloadImageTask, whose
 * onPostExecute stores it in the image field. Save and Twitter share check that field and ask the
 * user to wait while it is null. The Facebook button appears only when the share dialog can be
 * presented and shares the link, not the bitmap.
 */
package com.alvivo.android.ligaapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.alvivo.android.ligaapp.utils.AdvertisementView;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;
import com.alvivo.android.ligaapp.utils.UiUtils;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class ImageViewerActivity extends ActionBarActivity {

	private WebView webView;
	/**
	 * Used as the WebView address, the cache key and the Facebook share link.
	 */
	private String url;
	private JSONObject data;
	private AdvertisementView adView;
	private Button btnDownload;
	private Button btnFacebook;
	private Button btnTwitter;
	private ImageCache cache;
	/**
	 * This screen's own bitmap, handed over by its download task; the buttons read it to know
	 * whether the image is ready.
	 */
	private Bitmap image;
	private Activity context;
	/**
	 * Receives the pending dialog call returned when the Facebook share dialog is presented.
	 */
	private UiLifecycleHelper uiHelper;

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);
		// Set up the action bar.
		ActionBar actionBar = getActionBar();
		View v = UiUtils.setActionBar(actionBar, getLayoutInflater (), true, this);
		UiUtils.setBackActionBar (v, this);
		context = this;
		// get Intent values
		String json = getIntent().getStringExtra ("Image");
		LigaApplication app = (LigaApplication) getApplication ();
    adView = app.loadAdvertisement(this);
    cache = app.getCache(this);
		try {
			data = new JSONObject (json);
			url = data.getString(ServerKeys.URL.value);
		} catch (Exception e) { e.printStackTrace (); }
		// Facebook
		uiHelper = new UiLifecycleHelper(this, null);
    // UI references
		webView = (WebView) findViewById (R.id.webView);
    btnDownload = (Button) findViewById (R.id.download);
    btnFacebook = (Button) findViewById (R.id.facebook);
    btnTwitter = (Button) findViewById (R.id.twitter);
    // Download the image if it is not in cache
    image = cache.getImage (url);
    // On a cache hit the buttons work at once; on a miss they show the wait message until the task
    // finishes.
    if (image == null)
    	new DownloadImageTask(cache).execute (url); 
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.loadUrl (url);
    // WebView takes this value as a percentage, so the page opens at 10 percent; with the wide
    // viewport and built-in zoom controls set above, the user can zoom in from there.
    webView.setInitialScale(10);
    webView.setBackgroundColor(Color.parseColor("#1c1c1c"));
    
    // Configure Download button
    btnDownload.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving uses the bitmap, not the WebView page, so it has to wait for the cached
				// or downloaded image.
				if (image != null) {
					ImageCache.insertImage (getContentResolver(), image,
						"LigaApp", "LigaApp");
					UiUtils.showInfoDialog (context, R.string.felicidades_label,
							R.string.msg_guardado_exito);
				} else {
					UiUtils.showInfoDialog (context, R.string.alerta,
							R.string.espere_img);
				}
			}
		}
    );
    
    // Facebook Button
    if (FacebookDialog.canPresentShareDialog (context, 
    		FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
    	btnFacebook.setVisibility (Button.VISIBLE);
    	btnFacebook.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick(View v) {
					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder (context)
		         .setName("LigaLiga")
		         .setDescription("LigaLiga")
		         .setLink(url)
		         .build();
					uiHelper.trackPendingDialogCall(shareDialog.present());
				}
			}
    	);
    } else {

    	// INVISIBLE keeps the button's space in the layout, so the other buttons do not shift.
    	btnFacebook.setVisibility (Button.INVISIBLE);

    }
    
    // Twitter button
    btnTwitter.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				if (image == null) {
					UiUtils.showInfoDialog (context, R.string.alerta,
							R.string.espere_img);
					return;
				}
				// The share intent needs a URI, so the bitmap is first inserted into the media
				// store, which returns the new entry's URI as a string.
				String pathofBmp = 
		        MediaStore.Images.Media.insertImage (
		        		getContentResolver(), image, "title", null);
				// Without the media store's copy there is no image to share.
				if (pathofBmp == null) return;
				Uri bmpUri = Uri.parse(pathofBmp);
				Intent shareIntent = new Intent ();
				shareIntent.setAction (Intent.ACTION_SEND);
				shareIntent.setType ("image/*");
				shareIntent.putExtra (Intent.EXTRA_TEXT, "#LigaLiga");
				shareIntent.putExtra (Intent.EXTRA_STREAM, bmpUri);
				// The chooser lets the user pick any app that accepts an image with text, not only
				// Twitter.
				startActivity (Intent.createChooser (shareIntent, "Compartir"));
			}
    	
    });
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
	
	/**
	 * Async task used for downloading images from internet
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		
		String url;
		ImageCache imageCache;

		public DownloadImageTask(ImageCache imageCache) {
			this.imageCache = imageCache;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
	     Bitmap image = null;
	     try {
	        InputStream in = new URL(url).openStream();
	        // On any failure the bitmap stays null; that null is still given to addImage and
	        // returned, so the buttons keep showing the wait message.
	        image = BitmapFactory.decodeStream(in);
	        in.close();
	     } catch (Exception e) {
	            e.printStackTrace();
	     }
	     imageCache.addImage(image, url);
	     return image;
		}
		
		@Override
	  protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread, the same thread whose click listeners read this field.
			ImageViewerActivity.this.image = result;
	  }
		
	}
	
}
