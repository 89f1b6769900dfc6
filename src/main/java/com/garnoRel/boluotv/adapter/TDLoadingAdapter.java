/*
 * Shows downloads in progress, each row a TDLoadView driven by its TLoaderItem plus a delete
 * checkbox. The adapter's editState only controls checkbox visibility, and each item's editState
 * carries its delete mark. The checkbox listener updates that mark through the item stored in the
 * checkbox's tag.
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
import com.garnoRel.boluotv.download.TLoaderItem;
import com.garnoRel.boluotv.ui.TDLoadView;

import java.util.List;

public class TDLoadingAdapter extends ArrayAdapter<TLoaderItem> {
	private LayoutInflater layoutInflater;
	private boolean editState = false;
	
	public class TDLoadingHolder
	{
		public int position;
		public TDLoadView dView;
		public CheckBox checkView;
	}
		
	public TDLoadingAdapter(Context context, int textViewResourceId,
			List<TLoaderItem> objects) {
		super(context, textViewResourceId, objects);
		
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
	}
	
	/**
	 * Switches between normal and edit mode, then calls notifyDataSetChanged so every visible row
	 * rebinds with the matching checkbox visibility.
	 */
	public void setEditItem(boolean bEdit)
	{
		editState = bEdit;
		// Entering edit mode clears the marks of every item, shown or not.
		if (bEdit) {
			for (int i = 0; i < getCount(); i++) {
				getItem(i).editState = false;
			}
		}
		this.notifyDataSetChanged();
	}
	
	public boolean getEditState()
	{
		return editState;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final TLoaderItem loader = getItem(position);
        TDLoadingHolder holder = null;
        if (convertView == null) {
			holder = new TDLoadingHolder();

			convertView = layoutInflater.inflate(R.layout.download_load_layout, null);

			holder.dView = (TDLoadView) convertView.findViewById(R.id.tdl_loadView);
			holder.checkView = (CheckBox) convertView.findViewById(R.id.cb_dload_delete);

			convertView.setTag(holder);
			// Lives as long as the row. The target item is read from the tag when the listener
			// fires, so recycling the row retargets it.
			holder.checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					TLoaderItem loader = (TLoaderItem) buttonView.getTag();
					loader.editState = isChecked;
				}
			});
		} else {
			holder = (TDLoadingHolder) convertView.getTag();
		}
        
        holder.position = position;
        // The row's TDLoadView is rebound to this item each time the row is reused.
        holder.dView.setLoader(loader);
        
        // The tag is set first, then setChecked, so a listener call fired by setChecked marks this
        // item rather than the one previously shown.
        holder.checkView.setTag(loader);
        holder.checkView.setChecked(loader.editState);

		if (editState)
			holder.checkView.setVisibility(View.VISIBLE);
		else {
			holder.checkView.setVisibility(View.GONE);
			// Items bound while not editing are cleared here; setEditItem clears the others.
			loader.editState = false;
		}

        return convertView;
	}	
}
