/*
 * Renders a league table: each JSON entry becomes a row_standings row with a rank, the team name,
 * the PJ, PG, PE, PP and PTS values copied as text, a computed goal difference and a logo. Rank is
 * the array position plus one, so the array must already be in table order. The logo comes from a
 * local resource picked by the entry's SIGLA when UiUtils.setImageLogo finds one, and otherwise
 * from LOGO_URL through the image cache. After binding, every row's colours are set: white text on
 * a dark background for the "LDA" entry, black on white for all others.
 */
package com.alvivo.android.ligaapp.adapters;

import android.app.Activity;
import android.graphics.Color;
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

public class StandingsAdapter extends ArrayAdapter<JSONObject> {
	private Activity context;
	private int layoutResourceId;

	private ImageCache imageCache;

	private JSONObject[] data;
	
	public StandingsAdapter(Activity context, ImageCache cache, JSONObject[] data) {
		super(context, R.layout.row_standings, data);
		
		this.imageCache = cache;
		this.context = context;
		this.data = data;
		this.layoutResourceId = R.layout.row_standings;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		StandingHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new StandingHolder();
			holder.logo = (UrlImageView) row.findViewById(R.id.logo);
			holder.posicion = (TextView) row.findViewById(R.id.posicion);
			holder.nombre = (TextView) row.findViewById(R.id.nombre);
			holder.pj = (TextView) row.findViewById(R.id.pj);
			holder.pg = (TextView) row.findViewById(R.id.pg);
			holder.pe = (TextView) row.findViewById(R.id.pe);
			holder.pp = (TextView) row.findViewById(R.id.pp);
			holder.gdif = (TextView) row.findViewById(R.id.gdif);
			holder.pts = (TextView) row.findViewById(R.id.pts);
			
			// Fonts are set only when a row is inflated; a reused row keeps them.
			holder.posicion.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
			holder.nombre.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
			holder.pj.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
			holder.pg.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
			holder.pe.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
			holder.pp.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
			holder.gdif.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
			holder.pts.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
			
			row.setTag(holder);
		}
		else {
			holder = (StandingHolder)row.getTag();
		}

		JSONObject pos = data[position];
		boolean esLDA = false;
		try {
			// Rank comes from position, not from the JSON: position 0 shows "1" and position 9
			// shows "10".
			holder.posicion.setText(String.valueOf(position + 1));
			holder.nombre.setText(pos.getString(ServerKeys.NOMBRE.value));
			holder.pj.setText(pos.getString(ServerKeys.PJ.value));
			holder.pg.setText(pos.getString(ServerKeys.PG.value));
			holder.pe.setText(pos.getString(ServerKeys.PE.value));
			holder.pp.setText(pos.getString(ServerKeys.PP.value));

			// Goal difference is computed here as GF minus GC. For example, GF 30 and GC 18 give
			// "12", and GF 10 and GC 15 give "-5". Both keys must parse as ints, or the rest of
			// the try is skipped.
			int gf = pos.getInt(ServerKeys.GF.value);
			int gc = pos.getInt(ServerKeys.GC.value);
			int difGC = gf - gc;
			holder.gdif.setText(String.valueOf(difGC));

			holder.pts.setText(pos.getString(ServerKeys.PTS.value));
			
			//differentiate between local images and cached downloads
			//try to load local resource first
			if (!UiUtils.setImageLogo(pos.getString(ServerKeys.SIGLA.value), holder.logo)) {
				//if it doesn't exist, load from url
				String logo_url = pos.getString(ServerKeys.LOGO_URL.value);
				// Reached only when setImageLogo returned false for this SIGLA.
				UiUtils.loadImageUrl(imageCache, holder.logo, logo_url, R.drawable.loading_logo);
			}
			
			// Set last in the try, so any earlier missing key leaves esLDA false and the row is
			// styled as an ordinary one; the match ignores case, so "lda" also counts.
			esLDA = "LDA".equalsIgnoreCase(pos.getString(ServerKeys.SIGLA.value));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		//cambiar estilo de fila cuando corresponda a LDA
		int color = esLDA ? Color.WHITE : Color.BLACK;
		// Colours are reset on every bind, outside the try, because a recycled row may have been
		// the highlighted one; without this its white text would stay on another team's white
		// background.
		holder.posicion.setTextColor(color);
		holder.nombre.setTextColor(color);
		holder.pj.setTextColor(color);
		holder.pg.setTextColor(color);
		holder.pe.setTextColor(color);
		holder.pp.setTextColor(color);
		holder.gdif.setTextColor(color);
		holder.pts.setTextColor(color);

		// Background uses the same flag as the text, so text and row colours always switch
		// together.
		int bgcolor = esLDA ? Color.parseColor("#1c1c1c") : Color.WHITE;
		row.setBackgroundColor(bgcolor);
		
		return row;
	}

	private static class StandingHolder {
		UrlImageView logo;
		TextView posicion;
		TextView nombre;
		TextView pj;
		TextView pg;
		TextView pe;
		TextView pp;
		TextView gdif;
		TextView pts;
	}
}
