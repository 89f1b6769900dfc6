/*
 * Shows a single row of small video covers for the "similars" array of a JSON object. The view
 * hides itself when that array is empty. Each constructor inflates the layout and sets the group's
 * display flags before any data arrives.
 */
package com.garnoRel.boluotv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.util.SLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TLikeMoreView extends LinearLayout {

	public VideoGroup videoGroup;

	private Context context;

	public TLikeMoreView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TLikeMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public TLikeMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	// 初始化界面
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.like_more_layout, this,
				true);
		videoGroup = (VideoGroup) findViewById(R.id.vg_VideoGroupLayout);
		// Flags are set right after inflation, before setVideoGroupData is called.
		videoGroup.singleRow = true;
		videoGroup.smallCover = true;
	}

	// 设置数据
	public void setData(JSONObject objData) {
		try {
			// A missing key throws and is only logged, leaving visibility as it was.
			JSONArray itemList = objData.getJSONArray("similars");
			if (itemList.length() > 0) {
				videoGroup.setVideoGroupData(itemList);
				setVisibility(VISIBLE);
			} else {
				setVisibility(GONE);
			}
		} catch (JSONException e) {
			SLog.e(e.getMessage(), e);
		}
	}
}
