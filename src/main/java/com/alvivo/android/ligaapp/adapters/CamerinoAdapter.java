/*
 * Lists a squad, one JSON object per person, with photo, position, split name and number, and
 * shows a section header above each run of consecutive people sharing a position. Anyone without a
 * goals key counts as technical staff and is grouped under one staff label. The constructor
 * computes the header positions once into the dividers set and getView only checks membership, so
 * groups appear as expected only when the data arrives ordered by position.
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

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class CamerinoAdapter extends ArrayAdapter<JSONObject>{
	
	private final String CT_Label="Cuerpo Técnico";
	
	private ImageCache imageCache;
	
	private int layoutResourceId;
	private Activity context;
	private JSONObject[] data;
	
	/**
	 * Indexes of the rows that start a new group and therefore show a header.
	 */
	private Set<Integer> dividers;

	public CamerinoAdapter(Activity context, ImageCache imageCache, JSONObject[] data) {
		super(context, R.layout.row_camerino, data);
		this.imageCache=imageCache;
		this.context=context;
		this.data=data;
		this.layoutResourceId=R.layout.row_camerino;
		
		dividers=new HashSet<Integer>();
		// Starting from an empty label makes index 0 a divider whenever its position text is
		// non-empty.
		String pos="";
		for(int x=0;x<data.length;x++){
			JSONObject row=data[x];
			try{
				String posicion=row.getString(ServerKeys.POSICION.value);
				// Staff rows are relabelled so they all fall into one group whatever their own
				// position says; for rows with positions A, A, B and then two staff entries, the
				// dividers are 0, 2 and 3.
				if(isTech(row)){
					posicion=CT_Label;
				}
				if(!pos.equals(posicion)){
					dividers.add(x);
					pos=posicion;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
        CamerinoHolder holder = null;
        
        if(row == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new CamerinoHolder();
            holder.dividerView=row.findViewById(R.id.dividerView);
            holder.dividerLabel=(TextView)row.findViewById(R.id.dividerLabel);
            holder.picture=(UrlImageView)row.findViewById(R.id.foto);
            holder.posicion=(TextView)row.findViewById(R.id.posicion);
            holder.nombre=(TextView)row.findViewById(R.id.nombre);
            holder.apellidos=(TextView)row.findViewById(R.id.apellido);
            holder.numero=(TextView)row.findViewById(R.id.numero);
            
            holder.posicion.setTypeface(AppFonts.getFuturaLightItalic(context.getAssets()));
            
	        holder.nombre.setTypeface(AppFonts.getFuturaBold(context.getAssets()));
	        
	        holder.apellidos.setTypeface(AppFonts.getFuturaMedium(context.getAssets()));
	        
	        holder.numero.setTypeface(AppFonts.getFuturaMedium(context.getAssets()));
	        
	        holder.dividerLabel.setTypeface(AppFonts.getFuturaHeavy(context.getAssets()));
            
            row.setTag(holder);
        }
        else
        {
            holder = (CamerinoHolder)row.getTag();
        }
        
        JSONObject player=data[position];
        boolean isTech=isTech(player);
        
        try{
        	String nombre=player.getString(ServerKeys.NOMBRE.value);
            // The first word is the given name and the remainder, with its leading space, the
            // surname; a name of one word has no surname.
            int cut = nombre.indexOf(" ");
            if (cut < 0)
                cut = nombre.length();
            String firstName = nombre.substring(0, cut);
            // For "X-Y Z W" this gives a first name shown as "X Y" after the hyphen replacement
            // below, and the surname " Z W" with its leading space.
            String surname = nombre.substring(cut
                    , nombre.length());
        	
        	holder.posicion.setText(player.getString(ServerKeys.POSICION.value));
            holder.nombre.setText(firstName.replace("-", " "));
            holder.apellidos.setText(surname);
            holder.numero.setText(player.getString(ServerKeys.NUMERO.value));
        	
        	if(isTech){
        		holder.dividerLabel.setText(CT_Label);
        	}
        	else{
        		// Player headers are the position plus a plural "s"; the label is written on every
        		// row but shown only on divider rows.
        		holder.dividerLabel.setText(player.getString(ServerKeys.POSICION.value)
        				+ "s");
        	}
        	
        	boolean isDiv=dividers.contains(position);
        	
        	ViewGroup.LayoutParams params=holder.dividerView.getLayoutParams();
        	// Non-divider rows collapse the header to zero height, so a recycled row has its
        	// height set on every bind, not only when a header appears.
        	params.height=UiUtils.toDP(context, isDiv? 40 : 0);
        	holder.dividerView.setLayoutParams(params);
        	
        	holder.dividerView.setVisibility(isDiv? View.VISIBLE : View.INVISIBLE);
        	holder.dividerLabel.setVisibility(isDiv? View.VISIBLE : View.INVISIBLE);
            
            String url=player.getString(ServerKeys.PREVIEW.value);
            // PREVIEW is preferred and FOTO used when it is empty; if the PREVIEW key is missing,
            // getString throws and no photo is loaded for this row.
            if(url==null || url.isEmpty())
            	url=player.getString(ServerKeys.FOTO.value);
            UiUtils.loadImageUrl(imageCache, holder.picture, url, R.drawable.loading187x152);
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        return row;
	}
	
	private boolean isTech(JSONObject json){
		// Staff are recognised only by the absence of the goals key; its value plays no part.
		return !json.has(ServerKeys.GOLES.value);
	}
	
    private static class CamerinoHolder
    {
    	UrlImageView picture;
        TextView posicion, nombre, apellidos, numero, dividerLabel;
        View dividerView;
    }

}
