/*
 * Lists favourite or history entries held as JSON objects, each shown in a collapsed
 * TDetailHeaderView with a delete checkbox. Delete marks live in each object under "deletemark";
 * the checkbox listener writes them, and they are cleared when a row is bound outside edit mode.
 * Rows are split into three view types by the entry's "cateId", so a recycled view is only reused
 * for the same kind of category.
 */
package com.garnoRel.boluotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.datasource.DataDefine;
import com.garnoRel.boluotv.ui.TDetailHeaderView;
import com.garnoRel.boluotv.util.SLog;

import java.util.List;

import org.json.JSONObject;

public class TFavHistoryAdapter extends ArrayAdapter<JSONObject> {
	private LayoutInflater layoutInflater;
	private boolean editState = false;
	
	public class TFavHistoryHolder
	{
		public int position;
		public TDetailHeaderView detailView;
		public CheckBox checkView;
	}	
	
	public TFavHistoryAdapter(Context context, int textViewResourceId,
			List<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
	}
	
	/**
	 * Entering edit mode does not clear marks here. Marks on entries bound while not editing were
	 * already cleared in getView.
	 */
	public void setEditItem(boolean bEdit)
	{
		editState = bEdit;
		this.notifyDataSetChanged();
	}
		
	public boolean getEditState()
	{
		return editState;
	}
	
	/** TDetailHeaderView builds its layout once, so each header layout recycles only its own rows. */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		switch (getItem(position).optInt("cateId")) {
		case DataDefine.CATE_MOVIES:
			return 0;
		case DataDefine.CATE_VARIETY:
			return 2;
		default:
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject lObjItem = getItem(position);
        TFavHistoryHolder holder = null;
        if (convertView == null) {
			holder = new TFavHistoryHolder();

			convertView = layoutInflater.inflate(R.layout.fav_history_layout, null);

			holder.detailView = (TDetailHeaderView) convertView.findViewById(R.id.tdh_fav_item);
			holder.checkView = (CheckBox) convertView.findViewById(R.id.cb_favhistory_delete);

			holder.detailView.expandContent = false;
			convertView.setTag(holder);
			holder.checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					JSONObject tag = (JSONObject) buttonView.getTag();
					try {
						tag.put("deletemark", isChecked);
					} catch (Exception e) {
						SLog.e(e.getMessage(), e);
					}
				}
			});
		} else {
			holder = (TFavHistoryHolder) convertView.getTag();
		}
        
        holder.position = position; 
        
        try
		{
        	// Reset on every bind, not only on inflation, because setData may be handed a view
        	// last used for another entry.
        	holder.detailView.expandContent = false;
	        holder.detailView.setData(lObjItem);

	        // The tag is set before setChecked, so a listener call from setChecked updates this
	        // entry and not the previous one.
	        holder.checkView.setTag(lObjItem);
	        holder.checkView.setChecked(lObjItem.optBoolean("deletemark"));
			if (editState)
				holder.checkView.setVisibility(View.VISIBLE);
			else {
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
