/*
 * Shows up to two match cards stacked in a vertical content area, filled from a JSON array. The
 * two TWorldView cards are built on the first setGroupData call and reused afterwards. The
 * listener and type must therefore be set before that first call to reach the cards. Entries past
 * the second are ignored, and any card without an entry is hidden.
 */
package com.garnoRel.boluotv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.util.MobileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWorldGroupView extends LinearLayout {

	private JSONArray _groupObj;
	private TWorldView.OnCoverListener _clickObj;
	/**
	 * Filled once and reused; its size is 0 only before the first setGroupData.
	 */
	private ArrayList<TWorldView> _listView = new ArrayList<TWorldView>();
	private LinearLayout _contentLayout;
	private Context context;

	public TWorldGroupView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TWorldGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public TWorldGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public void setOnCoverListener(TWorldView.OnCoverListener onCListener) {

		_clickObj = onCListener;

	}

	private void initView() {

		LayoutInflater.from(context).inflate(
				R.layout.world_group_layout, this, true);
		_contentLayout = (LinearLayout) findViewById(R.id.rl_world_group_content);
	}

	private void createView(int nType) {

		// Always exactly two cards, whatever the array length.
		for (int i = 0; i < 2; i++) {

			LinearLayout.LayoutParams pLayout = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			TWorldView coverView = new TWorldView(context);

			coverView.initView(nType);
			// The listener is copied into each card here, so a later setOnCoverListener does not
			// reach cards that already exist.
			coverView.setOnCoverListener(_clickObj);
			coverView.setLayoutParams(pLayout);
			coverView.setVisibility(View.GONE);

			// These margins still apply after setLayoutParams because the card holds this same
			// params object: 10dp on the left, top and right, and none below.
			pLayout.setMargins(MobileUtil.dpToPx(10), MobileUtil.dpToPx(10),
					MobileUtil.dpToPx(10), 0);

			_contentLayout.addView(coverView);

			_listView.add(coverView);
		}
	}

	public void setGroupData(JSONArray objData, int nType) throws JSONException {

		_groupObj = objData;

		// nType matters only on this first call; each card also picks its own layout from its data
		// in setData.
		if (_listView.size() == 0) {
			createView(nType);
		}

		for (int i = 0; i < _listView.size(); i++) {

			TWorldView coverView = _listView.get(i);

			coverView.setVisibility(View.VISIBLE);

			if (i < _groupObj.length()) {

				// getJSONObject throws if the entry is not an object, and the exception leaves the
				// remaining cards unchanged.
				JSONObject jObj = _groupObj.getJSONObject(i);
				coverView.setData(jObj);

				coverView.setVisibility(View.VISIBLE);
			} else {

				coverView.setVisibility(View.GONE);
			}
		}

	}

}
