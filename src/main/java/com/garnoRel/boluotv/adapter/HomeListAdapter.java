/*
 * Binds each category JSON object to a row that shows its name, a more button and a VideoGroup
 * filled from its "recommends" array. Rows are recycled through a holder kept in the view's tag.
 * The views are looked up and the two listeners attached only when a row is first inflated. The
 * more button is tagged with the row's current item on every bind, so the one shared click
 * listener can tell which category was pressed.
 */
package com.garnoRel.boluotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.ui.TVideoCover;
import com.garnoRel.boluotv.ui.VideoGroup;
import com.garnoRel.boluotv.util.SLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeListAdapter extends ArrayAdapter<JSONObject> {	
	private LayoutInflater layoutInflater;
	/**
	 * The same listener serves every row and reads the pressed category from the button's tag.
	 */
	private View.OnClickListener _clickMore;
	private TVideoCover.OnCoverListener _clickObj;
	
	public class HomeListViewHolder
	{
	    public TextView txtCate;
	    public Button btnMore;
	    public VideoGroup videoGroup;
	}
	
	public HomeListAdapter(Context context, int textViewResourceId,
			List<JSONObject> objects, TVideoCover.OnCoverListener clickObj, View.OnClickListener clickMore) {
		super(context, textViewResourceId, objects);
		
		_clickMore = clickMore;
		_clickObj = clickObj;
		
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
        final JSONObject lObjItem = getItem(position);
        HomeListViewHolder holder = null;
        if (convertView == null) {
        	holder = new HomeListViewHolder();
 
        	convertView = layoutInflater.inflate(R.layout.home_list_item_layout, null);
        	
        	holder.txtCate = (TextView)convertView.findViewById(R.id.hl_ItemHeader_Text);
        	holder.btnMore = (Button)convertView.findViewById(R.id.ib_ItemHeader_cate);
        	holder.videoGroup = (VideoGroup)convertView.findViewById(R.id.vg_VideoGroupLayout);
        	
        	convertView.setTag(holder);
        	
        	// Listeners are attached only here, on first inflation. A recycled row already carries
        	// them, because the same two listeners serve every row.
        	holder.videoGroup.setListener(_clickObj);        	
        	holder.btnMore.setOnClickListener(_clickMore);
        }
        else {
        	holder = (HomeListViewHolder)convertView.getTag();
        }
                	
        holder.btnMore.setTag(lObjItem);

        try
		{
	        // getString and getJSONArray throw when the key is missing or has the wrong type. The
	        // exception is logged and the row is returned with whatever was bound before it.
	        holder.txtCate.setText(lObjItem.getString("name"));
	        
	    	JSONArray itemList = lObjItem.getJSONArray("recommends");
	    	holder.videoGroup.setVideoGroupData(itemList);      	
        }
        catch (JSONException err) {
			SLog.e(err.getMessage(), err);
		}
        
        return convertView;
	}	
}
