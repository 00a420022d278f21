/*
 * Shows each wallpaper entry as a row_wallpaper row holding a single image. The image is loaded
 * from the entry's small URL and sized from its small width and height. A row is inflated only
 * when none is recycled, its image view is cached in a WallpaperHolder kept as the tag, and each
 * getView call fills it from data[position].
 */
package com.alvivo.android.ligaapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;
import com.alvivo.android.ligaapp.utils.UiUtils;
import com.alvivo.android.ligaapp.utils.UrlImageView;

import org.json.JSONObject;

public class WallpapersAdapter extends ArrayAdapter<JSONObject> {
	private Activity context;
	private int layoutResourceId;

	private ImageCache imageCache;

	private JSONObject[] data;
	
	public WallpapersAdapter(Activity context, ImageCache cache, JSONObject[] data) {
		super(context, R.layout.row_wallpaper, data);
		
		this.imageCache = cache;
		this.context = context;
		this.data = data;
		this.layoutResourceId = R.layout.row_wallpaper;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		WallpaperHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new WallpaperHolder();
			holder.picture = (UrlImageView) row.findViewById(R.id.wallpaper);
			
			row.setTag(holder);
		}
		else {
			holder = (WallpaperHolder)row.getTag();
		}

		JSONObject wall = data[position];
		// All three keys are read before any image call, so a missing one skips both the load and
		// the resize, and a recycled row keeps its previous image and height.
		try {
			String url = wall.getString(ServerKeys.URL_SMALL.value);
			int small_width = wall.getInt(ServerKeys.SMALL_WIDTH.value);
			int small_height = wall.getInt(ServerKeys.SMALL_HEIGHT.value);
			UiUtils.loadImageUrl(imageCache, holder.picture, url, R.drawable.loading750x240);
			// Sizing uses the small dimensions, matching the small URL just loaded, so the row's
			// height follows that image's proportions.
			UiUtils.setImageHeight(context, holder.picture, small_width, small_height);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return row;
	}

	private static class WallpaperHolder {
		UrlImageView picture;
	}
}
