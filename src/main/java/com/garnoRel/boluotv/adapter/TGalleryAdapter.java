/*
 * Feeds a Gallery with one full-size TImageView per JSON object. Each image is loaded from the URL
 * found under the key the caller chose.
 */
package com.garnoRel.boluotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.view.TImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * The caller chooses, through strUrlKey, which JSON key holds each image URL.
 */
public class TGalleryAdapter extends ArrayAdapter<JSONObject> {	
	private Context _context;
	private LayoutInflater layoutInflater;
	/**
	 * The JSON key read for each item's image URL; it stays fixed for the adapter's life.
	 */
	private String _strUrlKey;
	
	public class TGalleryHolder
	{
	    public int position;
	    public TImageView imgView;
	}
	
	public TGalleryAdapter(Context context, int textViewResourceId,
			List<JSONObject> objects, String strUrlKey) {
		super(context, textViewResourceId, objects);
		_context = context;
		_strUrlKey = strUrlKey;
				
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject lObjItem = this.getItem(position);
        TGalleryHolder holder = null;
        if (convertView == null) {
        	holder = new TGalleryHolder();
 
        	convertView = layoutInflater.inflate(R.layout.gallery_item_layout, null);

        	holder.imgView = (TImageView)convertView.findViewById(R.id.tiv_gallery_img);
        	
        	convertView.setTag(holder);
        	// The view is inflated without a parent, so it gets Gallery.LayoutParams here;
        	// MATCH_PARENT makes each image fill the gallery.
        	convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        }
        else {
        	holder = (TGalleryHolder)convertView.getTag();
        } 
        
        holder.position = position;
          
	    // optString does not throw on a missing key, so every item reaches urlPath and whatever it
	    // yields is passed on as is.
	    String strUrl = lObjItem.optString(_strUrlKey);
        holder.imgView.urlPath(strUrl);
        	        
        return convertView;
	}	
}
