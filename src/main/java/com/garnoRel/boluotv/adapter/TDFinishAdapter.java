/*
 * Shows finished downloads as rows with a cover, a name, a readable file size and a delete
 * checkbox. The adapter-wide editState only decides whether the checkboxes are visible, while each
 * TLoaderItem's own editState holds that item's delete mark. The checkbox listener writes the mark
 * back into whichever item the row is currently bound to, found through the checkbox's tag.
 * setEditItem switches the mode and rebinds the visible rows.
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
import com.garnoRel.boluotv.download.TLoaderItem;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.view.TImageView;

import java.util.List;

public class TDFinishAdapter extends ArrayAdapter<TLoaderItem> {
	private LayoutInflater layoutInflater;
	private boolean editState = false;
	
	public class TDFinishHolder
	{
		public int position;
		public TImageView imgView;
		public TextView txtName;
		public TextView txtSize;
		public CheckBox checkView;
	}
	
	public TDFinishAdapter(Context context, int textViewResourceId,
			List<TLoaderItem> objects) {
		super(context, textViewResourceId, objects);
		
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
	}
	
	/**
	 * Entering edit mode clears the marks of every item, shown or not. Rebinds every visible row
	 * so checkbox visibility follows the new mode.
	 */
	public void setEditItem(boolean bEdit)
	{
		editState = bEdit;
		if (bEdit) {
			for (int i = 0; i < getCount(); i++) {
				getItem(i).editState = false;
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Reports the mode last set by setEditItem; it is false until setEditItem is first called.
	 */
	public boolean getEditState()
	{
		return editState;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final TLoaderItem loader = getItem(position);
        TDFinishHolder holder = null;
        if (convertView == null) {
			holder = new TDFinishHolder();

			convertView = layoutInflater.inflate(R.layout.download_finish_layout, null);

			holder.imgView = (TImageView) convertView.findViewById(R.id.tiv_loadfinish_img);
			holder.txtName = (TextView) convertView.findViewById(R.id.tv_loadfinish_name);
			holder.txtSize = (TextView) convertView.findViewById(R.id.tv_loadfinish_size);
			holder.checkView = (CheckBox) convertView.findViewById(R.id.cb_fload_delete);

			convertView.setTag(holder);

			// Created once per inflated row. It reads the item from the tag instead of capturing
			// it, so it stays correct after the row is recycled for another item.
			holder.checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					TLoaderItem loader = (TLoaderItem) buttonView.getTag();
					loader.editState = isChecked;
				}
			});
		} else {
			holder = (TDFinishHolder) convertView.getTag();
		}
        
        holder.position = position;

		// The cover URL, name and size all come from the item's objData, so a null objData fails
		// here before anything is bound.
		String strTmp = loader.objData.videoCover;
		holder.imgView.urlPath(strTmp);

		strTmp = loader.objData.getVideoName();
		holder.txtName.setText(strTmp);

		holder.txtSize.setText(MobileUtil.fileSizeToString(loader.objData.fileSize));
        
        // The tag must change before setChecked. setChecked can fire the listener, which would
        // otherwise write the new item's state onto the previously shown item.
        holder.checkView.setTag(loader);
        holder.checkView.setChecked(loader.editState);

		if (editState)
			holder.checkView.setVisibility(View.VISIBLE);
		else {
			holder.checkView.setVisibility(View.GONE);
			// Outside edit mode, the mark is cleared on items as they are bound; setEditItem clears
			// the others when editing restarts.
			loader.editState = false;
		}

        return convertView;
	}	
}
