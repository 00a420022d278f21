/*
 * Binds each JSON media item to a row_multimedia list row that shows a name, a date, a preview
 * image and a marker that is visible only for items whose type is "VIDEO". getView inflates a row
 * only when no recycled row is offered. It caches the row's child views in a MultimediaHolder kept
 * as the row's tag. On every call it fills those cached views from the item at the same position
 * in the array given to the constructor.
 */
package com.alvivo.android.ligaapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;
import com.alvivo.android.ligaapp.utils.UiUtils;
import com.alvivo.android.ligaapp.utils.UrlImageView;

import org.json.JSONObject;

public class MultimediaAdapter extends ArrayAdapter<JSONObject> {
	private Activity context;
	private int layoutResourceId;

	private ImageCache imageCache;

	/**
	 * Same array handed to the superclass; getView indexes it directly, so every position it is
	 * asked for must be below the array's length.
	 */
	private JSONObject[] data;
	
	public MultimediaAdapter(Activity context, ImageCache cache, JSONObject[] data) {
		super(context, R.layout.row_multimedia, data);
		
		this.imageCache = cache;
		this.context = context;
		this.data = data;
		this.layoutResourceId = R.layout.row_multimedia;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MultimediaHolder holder = null;

		// A null convertView means there is no row to reuse, so inflate it, look up its views and
		// set its fonts once; a recycled row already carries all of these in its tag.
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new MultimediaHolder();
			holder.picture = (UrlImageView) row.findViewById(R.id.foto);
			holder.title = (TextView) row.findViewById(R.id.titulo);
			holder.date = (TextView) row.findViewById(R.id.fecha);
			holder.videoLogo = (ImageView) row.findViewById(R.id.videoPreview);
			
			holder.title.setTypeface(AppFonts.getFuturaHeavy(context.getAssets()));
			holder.date.setTypeface(AppFonts.getFuturaMedium(context.getAssets()));
			
			row.setTag(holder);
		}
		else {
			holder = (MultimediaHolder)row.getTag();
		}

		JSONObject media = data[position];
		// Each getString throws if its key is missing, and the catch then skips the remaining
		// setters, so a recycled row keeps whatever it showed for its earlier item.
		try {
			holder.title.setText(media.getString(ServerKeys.MEDIA_NAME.value));
			holder.date.setText(media.getString(ServerKeys.MEDIA_DATE.value));
			String url = media.getString(ServerKeys.MEDIA_PREVIEW.value);
			UiUtils.loadImageUrl(imageCache, holder.picture, url, R.drawable.loading262x163);
			String mediaType = media.getString(ServerKeys.MEDIA_TYPE.value);
			// INVISIBLE rather than GONE keeps the marker's space in the layout; the comparison is
			// case-sensitive, and a null type yields INVISIBLE.
			holder.videoLogo.setVisibility("VIDEO".equals(mediaType) ? View.VISIBLE : View.INVISIBLE );
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return row;
	}

	private static class MultimediaHolder {
		TextView title;
		TextView date;
		UrlImageView picture;
		ImageView videoLogo;
	}
}
