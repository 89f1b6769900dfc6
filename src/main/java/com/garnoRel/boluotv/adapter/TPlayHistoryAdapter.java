/*
 * Lists play history entries, each a JSON object with a name, a cover URL and a play time, and
 * shows how long ago each was played plus a delete checkbox. Delete marks are stored in each
 * object under "deletemark". The checkbox listener sets them from the object found in the
 * checkbox's tag, and rows bound outside edit mode clear them. setEditItem flips the mode and
 * rebinds the visible rows without touching any marks.
 */
package com.garnoRel.boluotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;
import com.garnoRel.boluotv.view.TImageView;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TPlayHistoryAdapter extends ArrayAdapter<JSONObject> {
	private LayoutInflater layoutInflater;
	private boolean editState = false;
		
	public class TPlayHistoryHolder
	{
		public int position;		
		public TImageView imgView;
		public TextView txtName;
		public TextView txtTime;
		public CheckBox checkView;
	}	
	
	public TPlayHistoryAdapter(Context context, int textViewResourceId,
			List<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
	}
		
	public void setEditItem(boolean bEdit)
	{
		editState = bEdit;
		this.notifyDataSetChanged();
	}
	
	public boolean getEditState()
	{
		return editState;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject lObjItem = getItem(position);       
        TPlayHistoryHolder holder = null;
        if (convertView == null) {
        	holder = new TPlayHistoryHolder();
 
        	convertView = layoutInflater.inflate(R.layout.play_history_layout, null);

        	holder.txtName = (TextView)convertView.findViewById(R.id.tv_playhistory_name);
        	holder.imgView = (TImageView)convertView.findViewById(R.id.tiv_playhistory);
        	holder.txtTime = (TextView)convertView.findViewById(R.id.tv_playhistory_time);
        	holder.checkView = (CheckBox)convertView.findViewById(R.id.cb_playhistory_delete);

        	convertView.setTag(holder);
        	// Created once per inflated row. It acts on whatever entry the tag holds when it
        	// fires, so it follows the row through recycling. put is wrapped because it declares
        	// JSONException.
        	holder.checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					JSONObject tag = (JSONObject)buttonView.getTag();
					try {
						tag.put("deletemark", isChecked);
					} catch (Exception e) {
						SLog.e(e.getMessage(), e);
					}
				}
			});
        }
        else {
        	holder = (TPlayHistoryHolder)convertView.getTag();
        }      
                	
        holder.position = position;
        
        try
        {
        	// A missing "name" or "cover" shows as empty, so a recycled row keeps nothing of its
        	// previous entry.
        	holder.txtName.setText(lObjItem.optString("name"));
        	holder.imgView.urlPath(lObjItem.optString("cover"));
        	
        	Date currentDate = new Date();
        	// Gives the milliseconds elapsed since the recorded play time. For example, an entry
        	// with a playtime 60,000 ms before now yields 60000 for formatRelativeTime. A missing
        	// playtime reads as 0 through optLong, so the elapsed time becomes the whole current
        	// epoch time.
        	long lTime = currentDate.getTime() - lObjItem.optLong("playtime");
        	holder.txtTime.setText(MobileUtil.formatRelativeTime(lTime));
        	
        	// The tag is updated before setChecked, so any listener call from setChecked lands on
        	// this entry rather than the previous one.
        	holder.checkView.setTag(lObjItem);
        	holder.checkView.setChecked(lObjItem.optBoolean("deletemark"));
        	if (editState)
        		holder.checkView.setVisibility(View.VISIBLE);
        	else
        	{
        		holder.checkView.setVisibility(View.GONE);
        		lObjItem.put("deletemark", false);
        	}
        }
        catch (Exception err) {
			SLog.e(err.getMessage(), err);
		}
        
        return convertView;
	}	
}
