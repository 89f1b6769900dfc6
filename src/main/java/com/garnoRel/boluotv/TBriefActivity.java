/*
 * Shows a title's brief from the JSON in the "jsonData" extra: "name" becomes the screen title,
 * the detail header is filled with its content not expanded, and "intro" is shown as text.
 */
package com.garnoRel.boluotv;

import android.os.Bundle;
import android.widget.TextView;

import com.garnoRel.boluotv.ui.TDetailHeaderView;
import com.garnoRel.boluotv.util.SLog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class TBriefActivity extends NavigationBarActivity {
	private JSONObject _detailData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brief_layout);
		
		String strJson = getIntent().getStringExtra("jsonData");
		
		try {
			_detailData = new JSONObject(strJson);
			setTitle(_detailData.getString("name"));
		} catch (JSONException e) {
			SLog.e(e.getMessage(), e);
		}
		
		initView();
	}
	
	private void initView()
	{
		TDetailHeaderView headerView = (TDetailHeaderView)findViewById(R.id.thv_briefheader);
		headerView.expandContent = false;
		headerView.setData(_detailData);
		
		TextView txtView = (TextView)findViewById(R.id.tv_briefView);
		// optString returns an empty string when "intro" is absent, which leaves the text view
		// blank.
		txtView.setText(_detailData.optString("intro"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking is paired between onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
