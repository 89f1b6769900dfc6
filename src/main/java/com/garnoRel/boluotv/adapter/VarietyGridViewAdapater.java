/*
 * Binds a list of variety-show JSON objects to grid buttons labelled with episode and name,
 * showing at most MAX_SHOW_COUNT cells until allExpand is true. In a shortened grid the
 * second-to-last cell becomes an expander and the last cell shows the final item. Each button
 * carries its VarGridViewHolder as its tag, so the shared click listener reads the item, its list
 * index and the expander flag from it. When download marks are on, each cell's mark comes from
 * listSelect by that list index.
 */
package com.garnoRel.boluotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.garnoRel.boluotv.R;

import java.util.List;

import org.json.JSONObject;

public class VarietyGridViewAdapater extends ArrayAdapter<JSONObject> {

	/**
	 * In a collapsed grid, cells 0 to 2 show items, cell 3 is the expander and cell 4 holds the
	 * last item.
	 */
	public static final int MAX_SHOW_COUNT = 5;

	private List<JSONObject> _list;
	private LayoutInflater layoutInflater;
	private View.OnClickListener _clickListener;

	private boolean _bDownloadMark = false;
	public boolean allExpand = false;
	/**
	 * Created only when download marks are on and sized to the list at construction; getView
	 * indexes it by list index, so it assumes the list is no longer than it was here.
	 */
	public boolean[] listSelect = null;

	public VarietyGridViewAdapater(Context context, int textViewResourceId, List<JSONObject> objects,
			View.OnClickListener clickListener, boolean expand, boolean bDownloadMark) {
		super(context, textViewResourceId, objects);

		_list = objects;
		_clickListener = clickListener;
		allExpand = expand;
		_bDownloadMark = bDownloadMark;

		if (_bDownloadMark) {
			// init select mark
			listSelect = new boolean[_list.size()];
			for (int i = 0; i < listSelect.length; i++) {
				listSelect[i] = false;
			}
		}

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A collapsed 12-item list reports 5 cells; a list of 5 or fewer, or any expanded list,
		// reports its own size.
		return (_list.size() <= MAX_SHOW_COUNT || allExpand) ? _list.size() : MAX_SHOW_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject lObjItem = getItem(position);
		VarGridViewHolder holder;
		if (convertView == null) {
			holder = new VarGridViewHolder();

			convertView = layoutInflater.inflate(R.layout.variety_gridview_item_layout, null);
			holder.btnNum = (Button) convertView.findViewById(R.id.btn_gridItem_variety);
			holder.imgMark = (ImageView) convertView.findViewById(R.id.iv_gridItem_vadd);

			convertView.setTag(holder);

			if (_bDownloadMark) {
				holder.imgMark.setVisibility(View.VISIBLE);
			} else {
				holder.imgMark.setVisibility(View.GONE);
			}
			// Set only on inflation because it doesn't depend on the item; per-item data is
			// written below on every bind.
			holder.btnNum.setOnClickListener(_clickListener);

		} else {
			holder = (VarGridViewHolder) convertView.getTag();
		}

		holder.position = position;
		// Cleared on every bind, since a recycled expander cell would otherwise stay an expander.
		holder.bExpand = false;
		holder.lObjItem = lObjItem;

		String strTxt = itemToData(lObjItem);

		if (_list.size() > MAX_SHOW_COUNT && !allExpand) {
			// With 12 items, cell 3 becomes "..." and cell 4 shows item 11, carrying it in
			// lObjItem and its index in position for the click listener and the mark.
			if (position == MAX_SHOW_COUNT - 2) {

				strTxt = "...";
				holder.bExpand = true;

			} else if (position == MAX_SHOW_COUNT - 1) {

				JSONObject lastItem = _list.get(_list.size() - 1);
				strTxt = itemToData(lastItem);

				holder.lObjItem = lastItem;
				holder.position = _list.size() - 1;
			}
		}

		holder.btnNum.setText(strTxt);
		// The holder is the tag, so the listener reads the substituted item and index rather than
		// the cell's own.
		holder.btnNum.setTag(holder);

		if (_bDownloadMark) {
			// Reads the mark by list index, so cell 4 of a collapsed grid shows the last item's
			// selection.
			if (listSelect[holder.position]) {
				holder.imgMark.setImageResource(R.drawable.vd_addok);
			} else {
				holder.imgMark.setImageResource(R.drawable.vd_add);
			}
		}

		return convertView;
	}

	/**
	 * Builds the label as episode, a space, then name; optString gives an empty string for a
	 * missing key, so episode 12 with name Finale gives "12 Finale", and a missing name leaves "12
	 * ".
	 */
	public String itemToData(JSONObject objData) {
		String strTxt = objData.optString("name");
		String strEsp = objData.optString("episode");
		strTxt = strEsp + " " + strTxt;
		return strTxt;
	}

	public class VarGridViewHolder {
		public int position;
		public Button btnNum;
		public ImageView imgMark;
		public boolean bExpand;
		public JSONObject lObjItem;
	}
}
