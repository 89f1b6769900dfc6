/*
 * Binds a list of episode JSON objects to grid buttons, showing at most MAX_SHOW_COUNT cells until
 * allExpand is true, when every item gets a cell. In a shortened grid the second-to-last cell
 * becomes an expander and the last cell shows the list's final item. Each button carries its
 * TVGridViewHolder as its tag, so the shared click listener reads the item, its list index and the
 * expander flag from it. When download marks are on, each cell's mark image is chosen from
 * listSelect by that same list index.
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

public class TVGridViewAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Cell cap while collapsed; getView also uses it to place the expander at cell 8 and the last
	 * item at cell 9.
	 */
	public static final int MAX_SHOW_COUNT = 10;

	private List<JSONObject> _list;
	private LayoutInflater layoutInflater;
	private View.OnClickListener _clickListener;

	private boolean _bDownloadMark = false;
	public boolean allExpand = false;
	/**
	 * Holds one flag per list item and is created only when download marks are on, sized to the
	 * list at construction; getView indexes it by list index, so it assumes the list is no longer
	 * than it was here.
	 */
	public boolean[] listSelect = null;

	public TVGridViewAdapter(Context context, int textViewResourceId, List<JSONObject> objects,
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
		// A collapsed 25-item list reports 10 cells; a 7-item list, or any expanded list, reports
		// its own size.
		return (_list.size() <= MAX_SHOW_COUNT || allExpand) ? _list.size() : MAX_SHOW_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject lObjItem = getItem(position);
		TVGridViewHolder holder;
		if (convertView == null) {
			holder = new TVGridViewHolder();

			convertView = layoutInflater.inflate(R.layout.tv_gridview_item_layout, null);
			holder.btnNum = (Button) convertView.findViewById(R.id.btn_gridItem_tv);
			holder.imgMark = (ImageView) convertView.findViewById(R.id.iv_gridItem_add);

			// Mark visibility and the click listener are set only when a cell is inflated, since
			// neither depends on the item.
			if (_bDownloadMark) {
				holder.imgMark.setVisibility(View.VISIBLE);
			} else {
				holder.imgMark.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
			holder.btnNum.setOnClickListener(_clickListener);
		} else {
			holder = (TVGridViewHolder) convertView.getTag();
		}

		// Views are recycled, so every holder field is rewritten on each bind; bExpand must be
		// cleared or a reused "..." cell would keep acting as the expander. position is the index
		// of the item shown, which the selection marks use.
		holder.position = position;
		holder.lObjItem = lObjItem;
		holder.bExpand = false;

		String strTxt = lObjItem.optString("episode");
		if (_list.size() > MAX_SHOW_COUNT && !allExpand) {
			// With 25 items, cell 8 becomes "..." and cell 9 shows item 24 instead of item 9, with
			// item 24's selection mark.
			if (position == MAX_SHOW_COUNT - 2) {

				strTxt = "...";
				holder.bExpand = true;

			} else if (position == MAX_SHOW_COUNT - 1) {

				JSONObject lastItem = _list.get(_list.size() - 1);
				strTxt = lastItem.optString("episode");
				holder.lObjItem = lastItem;
				holder.position = _list.size() - 1;
			}
		}

		holder.btnNum.setText(strTxt);
		// The holder, not the item, is the tag, so the listener sees the values just computed,
		// including the substituted last item.
		holder.btnNum.setTag(holder);

		if (_bDownloadMark) {
			// Uses the list index rather than the cell index, so cell 9 of a collapsed grid shows
			// the last item's mark.
			if (listSelect[holder.position]) {
				holder.imgMark.setImageResource(R.drawable.vd_addok);
			} else {
				holder.imgMark.setImageResource(R.drawable.vd_add);
			}
		}

		return convertView;
	}

	/**
	 * Per-cell state kept as the view's tag and the button's tag; position and lObjItem name the
	 * list item shown, which differs from the cell index for the last collapsed cell.
	 */
	public class TVGridViewHolder {
		public int position;
		public Button btnNum;
		public ImageView imgMark;
		public boolean bExpand;
		public JSONObject lObjItem;
	}
}
