/*
 * Lists video source sites from JSON objects. Each row shows the site's name and an icon chosen by
 * its numeric "id" through the drawable name pattern source_<id>. Only the first row shows the
 * description text.
 */
package com.garnoRel.boluotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.util.SLog;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TSiteListAdapter extends ArrayAdapter<JSONObject> {	
	private LayoutInflater layoutInflater;
	
	public class TSiteListViewHolder {
	    public int position;	    
	    public TextView txtName;
	    public TextView txtDes;
	    public ImageView imgView;
	}
	
	public TSiteListAdapter(Context context, int textViewResourceId,
			List<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject lObjItem = this.getItem(position);        
        TSiteListViewHolder holder = null;
        if (convertView == null) {
        	holder = new TSiteListViewHolder();
 
        	convertView = layoutInflater.inflate(R.layout.site_list_item_layout, null);
            
        	convertView.setTag(holder);
        	
            holder.txtName = (TextView)convertView.findViewById(R.id.tv_siteItem_name);
            holder.txtDes = (TextView)convertView.findViewById(R.id.tv_siteItem_des);
            holder.imgView = (ImageView)convertView.findViewById(R.id.iv_siteitem_img);
        }
        else {
        	holder = (TSiteListViewHolder)convertView.getTag();
        }
        
        // Both branches are needed; otherwise a row recycled from position 0 would keep its
        // description visible.
        if (position == 0)
        	holder.txtDes.setVisibility(TextView.VISIBLE);
        else
        	holder.txtDes.setVisibility(TextView.GONE);
        
        holder.position = position;
        
        try
        {
	        // getString throws when "name" is missing. The exception also skips the icon update,
	        // and it is logged.
	        holder.txtName.setText(lObjItem.getString("name"));
	        // A missing "id" reads as 0 through optInt, so the row gets the default icon.
	        holder.imgView.setImageResource(siteToResId(lObjItem.optInt("id")));
        }
        catch (JSONException err) {
			SLog.e(err.getMessage(), err);
		}
        
        return convertView;
	}
	
	// Looks up the drawable "source_<id>" by reflection; falls back to source_0.
	private int siteToResId(int  nId)
	{
		// For example, id 5 looks up the field source_5 in R.drawable. If no such field exists,
		// the exception is logged and source_0 stays the result. Id 0 skips the reflection
		// entirely.
		int nResId = R.drawable.source_0;
		if (nId != 0)
		{
		    try
		    {
		    	Field f = R.drawable.class.getDeclaredField(String.format("source_%d", nId));
		    	// The drawable fields are static, so the object passed to getInt is ignored.
		    	nResId = f.getInt(R.drawable.class);
		    }
		    catch (Exception err)
		    {
		    	SLog.e(err.getMessage(), err);
		    }
		}
		return nResId;
	}
}
