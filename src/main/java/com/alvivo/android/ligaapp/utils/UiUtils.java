/*
 * Shared UI helpers: info dialogs shown as system alerts, a custom dark action bar, dp and
 * screen-size queries, aspect-preserving ImageView sizing, team-code logos and cached remote
 * images. setActionBar must run first, because it inflates the custom bar and hides the drawer,
 * back and refresh buttons. Each screen then passes the returned view to setDrawerActionBar,
 * setBackActionBar or setRefreshActionBar to reveal the buttons it needs. Remote images are looked
 * up in an ImageCache first. On a miss, a background DownloadImageTask fetches the image, stores
 * it in the cache and applies it to the target view.
 */
package com.alvivo.android.ligaapp.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alvivo.android.ligaapp.HomeActivity;
import com.alvivo.android.ligaapp.NavigationDrawerFragment;
import com.alvivo.android.ligaapp.R;

import java.io.InputStream;
import java.net.URL;

public class UiUtils {

	public static void showInfoDialog(Context context, int title, int msg) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(msg).setCancelable(true)
				.setNeutralButton(R.string.ok_label, null).create();
		// TYPE_SYSTEM_ALERT makes the dialog a system-level window, which Android only allows with
		// the SYSTEM_ALERT_WINDOW permission; this lets it appear above whatever is on screen
		// rather than inside one activity.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);					
		dialog.show();
	}
	
	public static void showNotifDialog(Context context, String title, String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(msg).setCancelable(true)
				.setNeutralButton(R.string.ok_label, null).setIcon(R.drawable.logo_liga).create();
		// Same as showInfoDialog, but with string title and text and the league logo as icon.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);					
		dialog.show();
	}
	
	/**
	 * Hides the stock title, logo and home icon and shows only the inflated action_bar layout on
	 * an opaque 0xFF1C1C1C background. The home button gets a listener only when enableHomeButton
	 * is true; otherwise nothing here makes tapping it do anything.
	 */
	public static View setActionBar(ActionBar ab, LayoutInflater inflater, boolean enableHomeButton, final Context context) {
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(inflater.inflate(R.layout.action_bar, null));
		ab.setBackgroundDrawable(new ColorDrawable(0xFF1C1C1C));
		View view = ab.getCustomView();
        Button homeButton = (Button) view.findViewById(R.id.homeButton);
        if (enableHomeButton) {
	        homeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HomeActivity.class);
					// NEW_TASK is required when context is not an Activity; CLEAR_TOP closes any
					// activities above an existing HomeActivity so it ends up on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			});
        }
        Button drawerButton = (Button) view.findViewById(R.id.drawerButton);
        // The three optional buttons start hidden; INVISIBLE rather than GONE keeps their space in
        // the layout, and the set*ActionBar helpers below make them visible again.
        drawerButton.setVisibility(View.INVISIBLE);
        Button backButton = (Button) view.findViewById(R.id.backButton);
        backButton.setVisibility(View.INVISIBLE);
        Button refreshButton = (Button) view.findViewById(R.id.refreshButton);
        refreshButton.setVisibility(View.INVISIBLE);
        return view;
	}
	
	public static void setDrawerActionBar(View view, final NavigationDrawerFragment navigationFragment) {
        Button drawerButton = (Button) view.findViewById(R.id.drawerButton);
        drawerButton.setVisibility(View.VISIBLE);
        drawerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the drawer: opens it when closed, closes it when open.
				if (!navigationFragment.isDrawerOpen()) {
					navigationFragment.openDrawer();
				}
				else navigationFragment.closeDrawer();
			}
		});
	}
	
	public static void setBackActionBar(View view, final Activity context) {
		Button backButton = (Button) view.findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
	}
	
	/**
	 * Only makes the button visible; the caller gets it back to attach its own refresh listener.
	 */
	public static Button setRefreshActionBar(View view) {
		Button refreshButton = (Button) view.findViewById(R.id.refreshButton);
		refreshButton.setVisibility(View.VISIBLE);
		return refreshButton;
	}
	
	/**
	 * Treats the argument as a dp value and returns pixels: applyDimension multiplies by the
	 * display density and the cast truncates, e.g. 10 at density 1.5 gives 15, and 3 gives 4.5,
	 * cast to 4.
	 */
	public static int toDP(Context context, int pixels) {
		Resources r = context.getResources();
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, pixels,
				r.getDisplayMetrics());
	}
	
	public static int getScreenWidth(Activity context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// The display is queried on every call, so the width and height reflect the current
		// orientation.
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}
	
	public static int getScreenHeight(Activity context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}
	
	public static void setImageHeight(Activity context, ImageView view,
			                          int imageWidth, int imageHeight) {
		int screenWidth = getScreenWidth(context);
		// Keeps the image's aspect ratio at full screen width. Multiplying before dividing keeps
		// precision, e.g. a 640x360 image on a 1080 px screen gets 1080*360/640 = 607 after
		// integer division. imageWidth must be nonzero.
		int height = (screenWidth * imageHeight) / imageWidth;
		
		ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = screenWidth;
        params.height = height;
        view.setLayoutParams(params);
	}
	
	public static void setImageHeight(ImageView view,int imageWidth, int imageHeight, int maxWidth) {
		// Same ratio, but against a caller-given maxWidth; the view always takes exactly maxWidth,
		// also for images narrower than that.
		int height = (maxWidth * imageHeight) / imageWidth;
		
		ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = maxWidth;
        params.height = height;
        view.setLayoutParams(params);
	}
	
	/**
	 * Matches the team code case-insensitively against the twelve codes with bundled logos. For
	 * any other code it returns false and leaves the view untouched; a null siglaString throws.
	 */
	public static boolean setImageLogo(String siglaString, UrlImageView view) {
		boolean success = true;
		if (siglaString.equalsIgnoreCase("LDA")) {					
			view.setImageResource(R.drawable.logo_lda);
		} else if (siglaString.equalsIgnoreCase("ADC")) {
			view.setImageResource(R.drawable.logo_adc);
		} else if (siglaString.equalsIgnoreCase("BEL")) {
			view.setImageResource(R.drawable.logo_bel);
		} else if (siglaString.equalsIgnoreCase("CSC")) {
			view.setImageResource(R.drawable.logo_csc);
		} else if (siglaString.equalsIgnoreCase("CSH")) {
			view.setImageResource(R.drawable.logo_csh);
		} else if (siglaString.equalsIgnoreCase("CSU")) {
			view.setImageResource(R.drawable.logo_csu);
		} else if (siglaString.equalsIgnoreCase("LFC")) {
			view.setImageResource(R.drawable.logo_lfc);
		} else if (siglaString.equalsIgnoreCase("MPZ")) {
			view.setImageResource(R.drawable.logo_mpz);
		} else if (siglaString.equalsIgnoreCase("PFC")) {
			view.setImageResource(R.drawable.logo_pfc);
		} else if (siglaString.equalsIgnoreCase("SAN")) {
			view.setImageResource(R.drawable.logo_san);
		} else if (siglaString.equalsIgnoreCase("SAP")) {
			view.setImageResource(R.drawable.logo_sap);
		} else if (siglaString.equalsIgnoreCase("UCR")) {
			view.setImageResource(R.drawable.logo_ucr);
		} else {
			success = false;
		}
		return success;
	}
	
	public static void loadImageUrl(ImageCache imageCache, UrlImageView imageView, String url, int temporalResource) {
		Bitmap bmImage = imageCache.getImage(url);
		if (bmImage != null) {
			imageView.setImageBitmap(bmImage);
			imageView.hideProgressBar();
		} else {
			// A temporalResource of 0 means no placeholder, so the view keeps whatever it already
			// shows.
			if (temporalResource != 0) imageView.setImageResource(temporalResource);
			// Recording the requested url on the view lets onPostExecute skip a download that
			// finishes after the view was pointed at another url.
			imageView.url = url;
			imageView.showProgressBar();
			new DownloadImageTask(imageView, imageCache).execute(url);
		}
	}
	
	public static void loadImageToImageButton(ImageCache imageCache, ImageButton imgButton, String url) {
		Bitmap bmImage = imageCache.getImage(url);
		if (bmImage != null) {
			imgButton.setImageBitmap(bmImage);
		} else {
			// Buttons get no placeholder or progress indicator; the image simply appears when the
			// download ends.
			new DownloadImageTask(imgButton, imageCache).execute(url);
		}
	}
	
	/**
	 * Each instance serves one target, imageView or imgButton, chosen by the constructor; the
	 * other stays null. It must be executed with a single url argument.
	 */
	private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    UrlImageView imageView;
	    ImageButton imgButton;
	    ImageCache imageCache;
	    String url; 
	    String fileName;

	    public DownloadImageTask(UrlImageView imageView, ImageCache imageCache) {
	        this.imageCache = imageCache;
	        this.imageView = imageView;
	    }
	    
	    public DownloadImageTask(ImageButton imgButton, ImageCache imageCache) {
	        this.imageCache = imageCache;
	        this.imgButton = imgButton;
	    }

	    protected Bitmap doInBackground(String... urls) {
	    	// Kept in a field so onPostExecute can compare it with the view's current url.
	    	url = urls[0];
	        Bitmap bitmap = null;
	        try {
	            InputStream in = new URL(url).openStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            // Any failure (bad URL, network, decoding) is logged and leaves bitmap null;
	            // String.valueOf turns a null exception message into the text "null" for Log.e.
	            Log.e("Error", String.valueOf(e.getMessage()));
	            e.printStackTrace();
	        }
	        // Runs on the background thread, so the cache is updated before the UI thread sees the
	        // result; a null bitmap from a failed download is passed to the cache as well.
	        if (fileName != null) {
	        	imageCache.saveBitmap(bitmap, fileName);
	        } else {
	        	imageCache.addImage(bitmap, url);
	        }
	        return bitmap;
	    }

	    /**
	     * The == test compares references, so it matches only while the view still holds the very
	     * String instance that was passed to loadImageUrl.
	     */
	    protected void onPostExecute(Bitmap result) {
	    	// Only apply the image if the view still points at the URL that was downloaded
	    	if (imageView != null && imageView.url == url) {
	    		imageView.setImageBitmap(result);
	    		imageView.hideProgressBar();
	    	} else if (imgButton != null) {
	    		imgButton.setImageBitmap(result);
	    	}
	    }
	}
}
