/*
 * Binds each JSON news item to a row_news row with a title, a date and a picture whose URL and
 * pixel size come from a nested photo object. A row is inflated only when none is recycled, and
 * its views are cached in a NewsHolder kept as the row's tag. Each getView call then fills them
 * from data[position].
 */
package com.alvivo.android.ligaapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;
import com.alvivo.android.ligaapp.utils.UiUtils;
import com.alvivo.android.ligaapp.utils.UrlImageView;

import org.json.JSONObject;

public class NewsAdapter extends ArrayAdapter<JSONObject> {
	private Activity context;
	private int layoutResourceId;

	private ImageCache imageCache;

	private JSONObject[] data;
	
	public NewsAdapter(Activity context, ImageCache cache, JSONObject[] data) {
		super(context, R.layout.row_news, data);
		
		this.imageCache = cache;
		this.context = context;
		this.data = data;
		this.layoutResourceId = R.layout.row_news;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		NewsHolder holder = null;

		// Fonts are applied only when a row is first inflated; a recycled row keeps the typefaces
		// it was given then.
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new NewsHolder();
			holder.picture = (UrlImageView) row.findViewById(R.id.picture);
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.date = (TextView) row.findViewById(R.id.date);
			
			holder.title.setTypeface(AppFonts.getFuturaHeavy(context.getAssets()));
			holder.date.setTypeface(AppFonts.getFuturaMedium(context.getAssets()));

			row.setTag(holder);
		}
		else {
			holder = (NewsHolder)row.getTag();
		}

		JSONObject news = data[position];
		// Every key is read before the image calls, so a missing title, date, photo object or
		// photo key stops the rest of the binding, and a recycled row keeps its previous text,
		// picture and size.
		try {
			holder.title.setText(news.getString(ServerKeys.TITULO.value));
			holder.date.setText(news.getString(ServerKeys.FECHA.value));
			// FOTO must hold a nested JSON object rather than a plain URL string; getJSONObject
			// throws otherwise.
			JSONObject foto = news.getJSONObject(ServerKeys.FOTO.value);
			String url = foto.getString(ServerKeys.URL.value);
			int width = foto.getInt(ServerKeys.WIDTH.value);
			int height = foto.getInt(ServerKeys.HEIGHT.value);
			UiUtils.loadImageUrl(imageCache, holder.picture, url, R.drawable.loading750x410);
			// Sizing runs after the load call and receives the photo's own width and height, so
			// rows with different photo proportions get different heights from the same layout.
			UiUtils.setImageHeight(this.context, holder.picture, width, height);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return row;
	}

	private static class NewsHolder {
		TextView title;
		TextView date;
		UrlImageView picture;
	}
}
