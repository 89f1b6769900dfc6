/*
 * Lists the episodes of one show in a grid, using the show JSON in the "jsonData" extra and the
 * episode array in "jsonlist". The show's cateId picks the grid and adapter: variety shows use one
 * pair, TV, anime and welfare share another, and any other category shows no grid. Without the
 * "DramaMark" extra, an episode tap opens VideoWebActivity. With it, the grid works as a selection
 * list, and the right button passes every selected episode to TDownloadVideo.addVideo and closes
 * the screen.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.garnoRel.boluotv.adapter.TVGridViewAdapter;
import com.garnoRel.boluotv.adapter.VarietyGridViewAdapater;
import com.garnoRel.boluotv.datasource.DataDefine;
import com.garnoRel.boluotv.download.TDownloadVideo;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.util.SLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TDramaListActivity extends NavigationBarActivity {

	private GridView				_gridView;
	private TVGridViewAdapter		_tvAdapter;
	private VarietyGridViewAdapater	_varApapter;

	/**
	 * Holds the episodes in array order; each adapter's listSelect flags use the same indexes.
	 */
	public List<JSONObject>			_episodeList	= new ArrayList<JSONObject>();
	private JSONObject				_objData;

	private boolean					_bDownloadMark;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dramalist_layout);

		Intent intent;
		intent = getIntent();
		String strJson = intent.getStringExtra("jsonData");
		String strItem = intent.getStringExtra("jsonlist");
		
		_bDownloadMark = intent.getBooleanExtra("DramaMark", false); 
		if (_bDownloadMark) {

			this.setRightTitle("完成");
			// The listener reads _objData only when clicked, after onCreate has parsed it below.
			this.rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < _episodeList.size(); ++i) {
						// This is the same cateId switch as in initView, so each case reads the
						// adapter that initView built. For other categories nothing is added, yet
						// the toast still shows and the screen still closes.
						int nCate = _objData.optInt("cateId");

						switch (nCate) {
						case DataDefine.CATE_VARIETY:
							if (_varApapter.listSelect[i]) {
								TDownloadVideo.getInstance().addVideo(_objData, _episodeList.get(i));
							}
							break;

						case DataDefine.CATE_TV:
						case DataDefine.CATE_ANIME:
						case DataDefine.CATE_WELFARE:
							if (_tvAdapter.listSelect[i]) {
								TDownloadVideo.getInstance().addVideo(_objData, _episodeList.get(i));
							}
							break;

						default:
							break;
						}
					}
					Toast.makeText(AppUtil.getInstance(), R.string.str_download_add, Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}

		try {
			_objData = new JSONObject(strJson);

			this.setTitle(_objData.getString("name"));

			// A parse error stops filling the list at that point; episodes read before it stay in
			// _episodeList.
			JSONArray listData = new JSONArray(strItem);
			for (int i = 0; i < listData.length(); ++i) {
				_episodeList.add(listData.getJSONObject(i));
			}
		} catch (JSONException err) {
			SLog.e(err.getMessage(), err);
		}

		initView();
	}

	private void initView() {
		// judge out cate by "cateId"
		int nCate = _objData.optInt("cateId");
		switch (nCate) {
		case DataDefine.CATE_VARIETY:
			_gridView = (GridView) this.findViewById(R.id.gv_varietyList_eps);
			_gridView.setVisibility(View.VISIBLE);

			View.OnClickListener clickObj = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VarietyGridViewAdapater.VarGridViewHolder holder = (VarietyGridViewAdapater.VarGridViewHolder) v.getTag();

					// In selection mode a tap flips that episode's flag and redraws the grid
					// instead of opening VideoWebActivity.
					if (_bDownloadMark) {

						boolean bMark = _varApapter.listSelect[holder.position];
						_varApapter.listSelect[holder.position] = !bMark;
						_varApapter.notifyDataSetChanged();
					} else {

						Intent intent = new Intent();
						intent.setClass(TDramaListActivity.this, VideoWebActivity.class);

						intent.putExtra("jsonData", _objData.toString());
						// VideoWebActivity gets both the show and the tapped episode as JSON
						// strings.
						intent.putExtra("jsonItem", holder.lObjItem.toString());
						TDramaListActivity.this.startActivity(intent);
					}
				}
			};
			_varApapter = new VarietyGridViewAdapater(this, R.layout.variety_gridview_item_layout, _episodeList, clickObj, true, _bDownloadMark);
			_gridView.setAdapter(_varApapter);
			_varApapter.notifyDataSetChanged();
			break;

		case DataDefine.CATE_WELFARE:
		case DataDefine.CATE_TV:
		case DataDefine.CATE_ANIME:
			// TV, anime and welfare share this grid view and adapter; only the variety grid
			// differs.
			_gridView = (GridView) this.findViewById(R.id.gv_dramalist_eps);
			_gridView.setVisibility(View.VISIBLE);
			clickObj = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TVGridViewAdapter.TVGridViewHolder holder = (TVGridViewAdapter.TVGridViewHolder) v.getTag();
					if (_bDownloadMark) {

						boolean bMark = _tvAdapter.listSelect[holder.position];
						_tvAdapter.listSelect[holder.position] = !bMark;
						_tvAdapter.notifyDataSetChanged();
					} else {

						Intent intent = new Intent();
						intent.setClass(TDramaListActivity.this, VideoWebActivity.class);

						intent.putExtra("jsonData", _objData.toString());
						intent.putExtra("jsonItem", holder.lObjItem.toString());
						TDramaListActivity.this.startActivity(intent);
					}
				}
			};
			_tvAdapter = new TVGridViewAdapter(this, R.layout.tv_gridview_item_layout, _episodeList, clickObj, true, _bDownloadMark);
			_gridView.setAdapter(_tvAdapter);
			_tvAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

}
