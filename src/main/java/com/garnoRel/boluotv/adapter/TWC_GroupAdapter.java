/*
 * Turns a list of JSON objects into rows that are either a section title or a TWorldView group, so
 * one list can mix headers and groups. Each row holds both widgets and shows only one of them. A
 * group view gets the adapter's type and cover listener once, when its row is inflated, and then
 * receives each item through setData.
 */
package com.garnoRel.boluotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.ui.TWorldView;
import com.garnoRel.boluotv.util.SLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TWC_GroupAdapter extends ArrayAdapter<JSONObject> {

	private int _nType = 0;
	private LayoutInflater layoutInflater;
	private TWorldView.OnCoverListener _clickObj;

	public TWC_GroupAdapter(Context context, int textViewResourceId, List<JSONObject> objects, int nType,
			TWorldView.OnCoverListener clickObj) {
		super(context, textViewResourceId, objects);
		_nType = nType;

		_clickObj = clickObj;

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject lObjItem = getItem(position);
		WorldGroupViewHolder holder;

		if (convertView == null) {
			holder = new WorldGroupViewHolder();

			convertView = layoutInflater.inflate(R.layout.wc_cate_layout, null);
			convertView.setTag(holder);

			holder.txtTitle = (TextView) convertView.findViewById(R.id.tv_world_title);

			holder.groupView = (TWorldView) convertView.findViewById(R.id.twgv_world_group);
			holder.groupView.setOnCoverListener(_clickObj);
			// init group view
			holder.groupView.initView(_nType);

		} else {
			holder = (WorldGroupViewHolder) convertView.getTag();
		}

		try {
			// Any object with a header key, whatever its value, is a title row and needs a name;
			// every other object is passed whole to the group view.
			if (lObjItem.has("header")) {
				holder.txtTitle.setText(lObjItem.getString("name"));
				holder.groupView.setVisibility(View.GONE);
				holder.txtTitle.setVisibility(View.VISIBLE);
			} else {
				holder.groupView.setData(lObjItem);
				holder.groupView.setVisibility(View.VISIBLE);
				holder.txtTitle.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			// When name is missing the error is logged and the visibility calls after it are
			// skipped, so the row keeps the visibility of its previous bind.
			SLog.e(e.getMessage(), e);
		}
		return convertView;
	}

	public class WorldGroupViewHolder {
		public TextView txtTitle;
		public TWorldView groupView;
	}
}
