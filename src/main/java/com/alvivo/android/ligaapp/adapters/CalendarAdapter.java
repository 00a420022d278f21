/*
 * Binds each match, given as a JSON object, to a calendar row showing both teams, the tournament,
 * the date and time, logos and either the score or "VS". A match counts as played when it carries
 * the home-score key. Played rows show the background image, white text and an HTML-coloured
 * score, while upcoming rows hide the background and use black text. Rows are recycled through a
 * holder kept in the view's tag, so lookups and typefaces happen once per inflated row while every
 * per-match property is rewritten on each call.
 */
package com.alvivo.android.ligaapp.adapters;

import android.app.Activity;
import android.text.Html;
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

public class CalendarAdapter extends ArrayAdapter<JSONObject>{
	
	private ImageCache imageCache;
	
	private int layoutResourceId;
	private Activity context;
	private JSONObject[] data;
	
	private int width;

	public CalendarAdapter(Activity context, ImageCache imageCache, JSONObject[] data) {
		super(context, R.layout.row_calendar, data);
		this.imageCache=imageCache;
		this.context=context;
		this.data=data;
		this.layoutResourceId=R.layout.row_calendar;
		
		width=UiUtils.getScreenWidth(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
        CalendarHolder holder = null;
        
        // A row is inflated only when the list has none to recycle; its child views are found once
        // and cached in the holder along with their typefaces.
        if(row == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new CalendarHolder();
            holder.fondo=(ImageView)row.findViewById(R.id.fondo);
            holder.logoCasa=(UrlImageView)row.findViewById(R.id.logoCasa);
            holder.logoVisita=(UrlImageView)row.findViewById(R.id.logoVisita);
            holder.casa=(TextView)row.findViewById(R.id.nombreCasa);
            holder.visita=(TextView)row.findViewById(R.id.nombreVisita);
            holder.torneo=(TextView)row.findViewById(R.id.torneo);
            holder.marcador=(TextView)row.findViewById(R.id.resultado);
            holder.dia=(TextView)row.findViewById(R.id.fechaDia);
            holder.fecha=(TextView)row.findViewById(R.id.fecha);
            
            holder.casa.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
            
            holder.visita.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
            
            holder.torneo.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
            
            holder.marcador.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
            
            holder.dia.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
            
            holder.fecha.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
            
            row.setTag(holder);
        }
        else
        {
            holder = (CalendarHolder)row.getTag();
        }
        
        JSONObject cal=data[position];
        // Only the presence of the home-score key decides whether the match is over; its value is
        // not checked here.
        boolean isPast=cal.has(ServerKeys.MARCADOR_CASA.value);
        int color=isPast? android.graphics.Color.WHITE : android.graphics.Color.BLACK;
        
        // INVISIBLE rather than GONE keeps the row's layout the same for played and upcoming
        // matches.
        holder.fondo.setVisibility(isPast? View.VISIBLE : View.INVISIBLE);
        
        // Colours are set on every bind because a recycled row may still carry the colours of a
        // match of the other kind.
        holder.casa.setTextColor(color);
        holder.visita.setTextColor(color);
        holder.torneo.setTextColor(color);
        holder.dia.setTextColor(color);
        holder.fecha.setTextColor(color);
        
        // A missing key or malformed value stops binding at that field; the exception is logged
        // and the row is returned with the later views still showing whatever they held before.
        try{
        	//casa
        	holder.casa.setText(cal.getString(ServerKeys.CASA.value));
        	
        	//visita
        	holder.visita.setText(cal.getString(ServerKeys.VISITA.value));
        	
        	//torneo
        	holder.torneo.setText(cal.getString(ServerKeys.TORNEO.value));
        	
        	//fecha / hora
        	String fecha=cal.getString(ServerKeys.FECHA.value);
        	// The date is split at its first space: for "AAA BBB" the day text is "AAA" and "BBB"
        	// plus ", " and the time goes to the second line. Without a space, cut is -1 and
        	// substring throws, which the catch below handles.
        	int cut = fecha.indexOf(" ");
        	holder.dia.setText(fecha.substring(0, cut));
        	holder.fecha.setText(fecha.substring(cut+1, fecha.length())
        			+ ", " + cal.getString(ServerKeys.HORA.value));
        	
            //logos
        	if(!UiUtils.setImageLogo(cal.getString(ServerKeys.SIGLA_CASA.value), holder.logoCasa)){
	            // Reached when setImageLogo returns false for the team's abbreviation; the logo is
	            // then fetched through the image cache with a loading placeholder shown meanwhile.
	            UiUtils.loadImageUrl(imageCache, holder.logoCasa, cal.getString(ServerKeys.LOGO_URL.value), R.drawable.loading_logo);
        	}
        	if(!UiUtils.setImageLogo(cal.getString(ServerKeys.SIGLA_VISITA.value), holder.logoVisita)){
        		UiUtils.loadImageUrl(imageCache, holder.logoVisita, cal.getString(ServerKeys.LOGO_URL.value), R.drawable.loading_logo);
        	}
            
            //marcador
            if(isPast){
            	// When the home abbreviation is "LDA", ignoring case, the home score takes the
            	// #FE0002 colour and the dash and away score are white; otherwise the home score
            	// and dash are white and the away score takes #FE0002. With scores 2 and 1 and an
            	// "LDA" home side the text reads 2 - 1 with only the 2 coloured.
            	String format = cal.getString(ServerKeys.SIGLA_CASA.value).equalsIgnoreCase("LDA")
            			? "<font color=#FE0002>%s</font><font color=#FFFFFF> - %s</font>"
            					: "<font color=#FFFFFF>%s - </font><font color=#FE0002>%s</font>";
            	String marcador=String.format(format, 
            			cal.getString(ServerKeys.MARCADOR_CASA.value), 
            			cal.getString(ServerKeys.MARCADOR_VISITA.value));
            	holder.marcador.setText(Html.fromHtml(marcador));
            }
            else{
            	// Upcoming matches show the fixed text "VS" in red in place of a score.
            	holder.marcador.setText("VS");
            	holder.marcador.setTextColor(android.graphics.Color.RED);
            }
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        return row;
	}
	
    private static class CalendarHolder
    {
    	UrlImageView logoCasa, logoVisita;
        TextView casa, visita, torneo, marcador, dia, fecha;
        ImageView fondo;
    }

}
