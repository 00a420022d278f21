/*
 * Fills grid cells with images described by JSON objects that give each image's address and its
 * own width and height. Cells are recycled through a holder kept in the view tag. Each bind starts
 * loading the image through the shared cache and then sizes the cell from the image's proportions
 * so it fits within half the screen width.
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

public class GalleryAdapter extends ArrayAdapter<JSONObject>{
	
	private ImageCache imageCache;
	
	private int layoutResourceId;
	private Activity context;
	private JSONObject[] data;

	public GalleryAdapter(Activity context, ImageCache imageCache, 
			JSONObject[] data) {
		super(context, R.layout.cell_gallery, data);
		this.imageCache=imageCache;
		this.context=context;
		this.data=data;
		this.layoutResourceId=R.layout.cell_gallery;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
        GalleryHolder holder = null;
        
        if(row == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new GalleryHolder();
            holder.picture=(UrlImageView)row.findViewById(R.id.picture);
            
            row.setTag(holder);
        }
        else
        {
            holder = (GalleryHolder)row.getTag();
        }
        
        JSONObject image=data[position];
        
        try{
        	String url=image.getString(ServerKeys.URL.value);
        	// If the address, width or height is missing, the getter throws before anything is
        	// loaded, so a recycled cell keeps the picture it showed before.
        	int width=image.getInt(ServerKeys.WIDTH.value);
        	int height=image.getInt(ServerKeys.HEIGHT.value);
        
            UiUtils.loadImageUrl(imageCache, holder.picture, 
            		url, R.drawable.loading187x152);
            // The limit is half the screen width less toDP(context, 20); with a screen width of
            // 1080 and toDP returning 60, maxWidth is 480.
            int maxWidth=UiUtils.getScreenWidth(context)/2-UiUtils.toDP(context, 20);
            // The cell's height comes from the image's own width and height together with this
            // width limit, so each cell follows the proportions of its image.
            UiUtils.setImageHeight(holder.picture, width, height, maxWidth);
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        return row;
	}
	
    public static class GalleryHolder
    {
        UrlImageView picture;
    }

}
