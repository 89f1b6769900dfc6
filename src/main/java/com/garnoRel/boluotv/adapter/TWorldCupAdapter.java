/*
 * Lists world-cup groups, each row showing a group name, a TWorldGroupView of the group's items
 * and a more button labelled with the count. Listeners are attached once per inflated row and
 * shared by all rows. The more button's tag is reset to the row's JSON object on each bind, so the
 * shared listener can tell which group was tapped.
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
import com.garnoRel.boluotv.ui.TWorldGroupView;
import com.garnoRel.boluotv.ui.TWorldView;
import com.garnoRel.boluotv.util.SLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TWorldCupAdapter extends ArrayAdapter<JSONObject> {

	private LayoutInflater layoutInflater;
	private View.OnClickListener _clickMore;
	private TWorldView.OnCoverListener _clickObj;

	public TWorldCupAdapter(Context context, int textViewResourceId, List<JSONObject> objects, View.OnClickListener clickMore,
			TWorldView.OnCoverListener clickObj) {
		super(context, textViewResourceId, objects);

		_clickMore = clickMore;
		_clickObj = clickObj;

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject lObjItem = getItem(position);
		WorldListViewHolder holder;

		if (convertView == null) {
			holder = new WorldListViewHolder();

			convertView = layoutInflater.inflate(R.layout.world_list_item_layout, null);
			convertView.setTag(holder);

			holder.txtTitle = (TextView) convertView.findViewById(R.id.tv_world_title);
			holder.groupView = (TWorldGroupView) convertView.findViewById(R.id.twgv_world_group);
			holder.btnMore = (Button) convertView.findViewById(R.id.btn_world_more);

			holder.btnMore.setOnClickListener(_clickMore);
			holder.groupView.setOnCoverListener(_clickObj);

		} else {
			holder = (WorldListViewHolder) convertView.getTag();
		}

		// Set before the try block so the button points at the current group even when parsing
		// below fails.
		holder.btnMore.setTag(lObjItem);
		try {
			holder.txtTitle.setText(lObjItem.getString("name"));
			// optInt gives 0 when id is absent, while a missing items array or name throws and
			// skips the steps after it.
			holder.groupView.setGroupData(lObjItem.getJSONArray("items"), lObjItem.optInt("id"));
			// count is read as a string, so a value of 12 becomes the label "12 " with a trailing
			// space.
			holder.btnMore.setText(lObjItem.getString("count") + " ");

		} catch (JSONException e) {
			SLog.e(e.getMessage(), e);
		}

		return convertView;
	}

	public class WorldListViewHolder {
		public TextView txtTitle;
		public TWorldGroupView groupView;
		public Button btnMore;
	}
}
