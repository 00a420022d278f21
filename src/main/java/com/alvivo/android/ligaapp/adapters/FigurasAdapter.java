/*
 * Shows a list of featured players that expand one at a time, each row holding a name, a picture
 * and a scrollable block of JSON-driven content. The index in selectedPosition decides which row
 * is drawn tall with its content visible, while all others are drawn short with the content
 * hidden. setSelectedPosition only changes that index, and rows take their new height the next
 * time getView binds them.
 */
package com.alvivo.android.ligaapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.JsonContentScrollView;
import com.alvivo.android.ligaapp.utils.ServerKeys;
import com.alvivo.android.ligaapp.utils.UiUtils;
import com.alvivo.android.ligaapp.utils.UrlImageView;

import org.json.JSONObject;

public class FigurasAdapter extends ArrayAdapter<JSONObject>{
	
	private ImageCache imageCache;
	private ListView listView;
	
	private int layoutResourceId;
	private Activity context;
	private JSONObject[] data;
	
	/**
	 * -1 means no row is expanded; any other value is the index of the single expanded row.
	 */
	int selectedPosition=-1;

	public FigurasAdapter(Activity context, ImageCache imageCache, 
			ListView listView, JSONObject[] data) {
		super(context, R.layout.row_figuras, data);
		this.imageCache=imageCache;
		this.listView=listView;
		this.context=context;
		this.data=data;
		this.layoutResourceId=R.layout.row_figuras;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
        FigurasHolder holder = null;
        
        if(row == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new FigurasHolder();
            holder.picture=(UrlImageView)row.findViewById(R.id.foto);
            holder.nombre=(TextView)row.findViewById(R.id.nombre);
            
            holder.scrollView=(ScrollView)row.findViewById(R.id.scrollView);
	        // Each inflated row gets its own content view tied to its scroll view, reused through
	        // the holder when the row is recycled.
	        holder.content=new JsonContentScrollView(context, holder.scrollView, imageCache);
	        holder.content.setHasPadding(false);
	        holder.content.setColor(android.graphics.Color.WHITE);
            
            holder.nombre.setTypeface(AppFonts.getFuturaBook(context.getAssets()));
            
            row.setTag(holder);
        }
        else
        {
            holder = (FigurasHolder)row.getTag();
        }
        
        JSONObject player=data[position];
        
        ViewGroup.LayoutParams params=row.getLayoutParams();
        // Height is set on every bind because a recycled row may have been the expanded one: 354
        // for the selected row and 82 for the rest, both passed through toDP.
        if(position==selectedPosition)
        {
        	params.height=UiUtils.toDP(context, 354);
        	holder.scrollView.setVisibility(View.VISIBLE);
        }
        else
        {
        	params.height=UiUtils.toDP(context, 82);
        	holder.scrollView.setVisibility(View.INVISIBLE);
        }
        row.setLayoutParams(params);
        
        holder.scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asking the list not to intercept lets the inner scroll view keep the gesture and
				// scroll its content; returning false leaves the touch to the scroll view's normal
				// handling.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
        
        try{
        	String nombre=player.getString(ServerKeys.NOMBRE.value);
        	holder.nombre.setText(nombre);
        	
            String url=player.getString(ServerKeys.PIC_URL.value);
            UiUtils.loadImageUrl(imageCache, holder.picture, url, R.drawable.loading187x152);
            
            // Content is loaded for every row, collapsed ones included, so it is already in place
            // when a row expands.
            holder.content.loadContent(player);
            
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        return row;
	}
	
	public void setSelectedPosition(int position)
	{
		// Choosing the expanded row again collapses it: selecting 3 twice goes to 3 and then -1,
		// while selecting 3 and then 5 moves the expansion to 5.
		if(selectedPosition==position)
			selectedPosition=-1;
		else
			selectedPosition=position;
	}
	
	public int getSelectedPosition(){
		return selectedPosition;
	}
	
	private static class FigurasHolder
    {
		JsonContentScrollView content;
		UrlImageView picture;
		ScrollView scrollView;
		TextView nombre;
    }
	
}
