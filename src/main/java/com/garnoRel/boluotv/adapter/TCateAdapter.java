/*
 * Lays a category's flat list of videos out in rows, each row a single-row VideoGroup with small
 * covers and centred titles. getCount turns the item count into a row count. Each row's VideoGroup
 * receives the whole list together with its row index.
 */
package com.garnoRel.boluotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.datasource.DataDefine;
import com.garnoRel.boluotv.ui.TVideoCover;
import com.garnoRel.boluotv.ui.VideoGroup;

import java.util.List;

import org.json.JSONObject;

public class TCateAdapter extends ArrayAdapter<JSONObject> {
	/**
	 * The same list handed to the superclass, kept so that getCount and getView can work in rows
	 * rather than items.
	 */
	private List<JSONObject> _list;	
	private LayoutInflater layoutInflater;	
	private TVideoCover.OnCoverListener _clickObj;
	
	public TCateAdapter(Context context, int textViewResourceId,
			List<JSONObject> objects, TVideoCover.OnCoverListener clickObj) {
		super(context, textViewResourceId, objects);
		_list = objects;
		_clickObj = clickObj;
		
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
	}
	
	@Override
	public int getCount() {
		// Rounds up so a partly filled last row still counts. For example, with 7 items and a
		// MAX_SHOW_COL of 3, 7 / 3 gives 2 and the remainder 1 adds one more row, making 3. A null
		// or empty list gives 0.
		int nCount = 0;
		if (_list != null)
		{
			if (_list.size() == 0)
			{
				nCount = _list.size();
			}
			else			
			{
				nCount = _list.size() / DataDefine.MAX_SHOW_COL + (_list.size() % DataDefine.MAX_SHOW_COL != 0 ? 1 : 0);
			}
		}
		return nCount;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject item = getItem(position);
        
        TCateItemHolder holder = null;
        if (convertView == null) {
        	holder = new TCateItemHolder();
 
        	convertView = layoutInflater.inflate(R.layout.cate_item_layout, null);
        	convertView.setTag(holder);
        	
        	holder.videoGroup = (VideoGroup)convertView.findViewById(R.id.vg_VideoGroupLayout);
        	// These display flags are set once, on inflation, and recycled rows keep them.
        	holder.videoGroup.singleRow = true;
        	holder.videoGroup.smallCover = true;
        	holder.videoGroup.titileCenter = true;
        	holder.videoGroup.setListener(_clickObj);
        }
        else {
        	holder = (TCateItemHolder)convertView.getTag();
        }

    	holder.videoGroup.setDataToList(_list, position);
        
        return convertView;
	}
	
	public class TCateItemHolder
	{
	    public int position;
	    public VideoGroup videoGroup;	
	}
}
