/*
 * Shows a pull-to-refresh list of videos for one category or district, described by the JSON
 * passed in the "jsonData" extra. onCreate parses that JSON, fills the TCateListSource query
 * fields, builds the views and starts a full load. The source reports back through OnDidFinishLoad
 * and OnDidFailLoad with a request tag. The loading view's state 3 is set before each full load.
 * The callbacks read it to tell a full load from a pull refresh, and the listeners read it to
 * block new requests while it lasts. loadLayout can be overridden, so a subclass can supply
 * another layout with the same view ids.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.garnoRel.boluotv.adapter.TCateAdapter;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.datasource.TCateListSource;
import com.garnoRel.boluotv.ui.TVideoCover;
import com.garnoRel.boluotv.util.SLog;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.garnoRel.boluotv.view.PullToRefreshListView;
import com.garnoRel.boluotv.view.TRadioGroup;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class TCateListActivity extends NavigationBarActivity implements DataSourceDelegate, TVideoCover.OnCoverListener, RadioGroup.OnCheckedChangeListener {

	TCateListSource			_source			= null;
	private PullToRefreshListView		_cateList		= null;
	private TCateAdapter			_listAdapter	= null;

	JSONObject				_detailData;

	/** 加载状态接口 **/
	LoadingStatus			_loadState;

	/**
	 * 进入界面埋点
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 退出界面埋点
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String strJson;
		strJson = getIntent().getStringExtra("jsonData");
		// The layout must be set before initView looks up its views. The source is given this
		// activity, which implements the DataSourceDelegate callbacks below.
		loadLayout();
		_source = new TCateListSource(this);
		try {
			_detailData = new JSONObject(strJson);
			this.setTitle(_detailData.getString("name"));
		} catch (JSONException err) {
			SLog.e(err.getMessage(), err);
		}

		// The query fields come from _detailData, so this call must follow the parse above.
		createCatParam();

		initView();
		initListener();

		_loadState.showState(3);

		_source.sendList();
	}

	public void loadLayout() {
		setContentView(R.layout.cate_list_layout);
	}

	private void createCatParam() {
		// create district/cateId param
		String strCate;
		// optString returns "" for a missing key. Only a districtId of exactly "0" leaves cate and
		// path untouched; any other value, "" included, switches the query to the "district" path.
		strCate = _detailData.optString("districtId");
		_source.type = _detailData.optString("cateId");

		if (strCate != null && strCate.equals("0") == false) {
			_source.cate = strCate;
			_source.path = "district";
		}
		// Order "1" is the same value the left header button selects.
		_source.order = "1";
		return;
	}

	private void initView() {

		// header
		TRadioGroup header = (TRadioGroup) this.findViewById(R.id.trg_catelist_header);
		header.setOnCheckedChangeListener(this);

		_cateList = (PullToRefreshListView) this.findViewById(R.id.tv_cate_pull_listView);
		_cateList.setHasHeader(true);
		_cateList.setHasFooter(true);
		_cateList.setHasBanner(true);
		_cateList.initView();

		_loadState = (LoadingStatus) this.findViewById(R.id.ls_cate_loadstatus);
		_loadState.setShowView(_cateList);
	}

	private void initListener() {

		// The adapter receives _source.items. The load handlers below call notifyDataSetChanged on
		// it rather than building a new adapter.
		_listAdapter = new TCateAdapter(this, R.layout.cate_item_layout, _source.items, this);
		_cateList.setAdapter(_listAdapter);

		// button listener
		_cateList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// While state 3 is shown a full load is already running, so a pull is ignored
				// instead of sending a second request.
				if (_loadState.getLoadState() != 3) {

					_source.sendList();
				}
			}
		});

		_cateList.setOnClickFootViewListener(new PullToRefreshListView.OnClickFootViewListener() {

			@Override
			public void onClickFootView() {
				if (_loadState.getLoadState() != 3) {

					// The footer switches to its adding look before the next page is requested;
					// OnDidFinishLoad or OnDidFailLoad resets it.
					_cateList.setFootViewAdding();
					_source.loadMoreItems();
				}
			}
		});

		_loadState.retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				_loadState.showState(3);
				_source.sendList();
			}
		});
	}

	@Override
	public void OnDidFinishLoad(int nTag) {

		// The footer is shown only while the source reports more pages, whatever kind of request
		// finished.
		_cateList.setHasFooter(_source.canLoadMore);
		if (nTag == ProxyProtocol.URLRequestItemsLoadmore) {

			_listAdapter.notifyDataSetChanged();
			_cateList.setFootViewAddMore(true, false, "Success");
		} else {

			// State 3 means this was a full load started by onCreate, the retry button or a header
			// change; otherwise the load came from a pull refresh. An empty result then shows
			// state 1, and a non-empty one shows state 0.
			if (_loadState.getLoadState() == 3) {

				if (_source.items.size() == 0) {

					_loadState.showState(1);
				} else {

					_listAdapter.notifyDataSetChanged();
					_loadState.showState(0);
				}
			} else {

				_listAdapter.notifyDataSetChanged();
				_cateList.onRefreshComplete(true);
			}
		}
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {

		// A tag-0 failure during a full load shows state 2, whose retry button restarts the load;
		// otherwise it ends the pull refresh. A tag-1 failure shows msg in the footer. Other tags
		// are ignored.
		if (nTag == ProxyProtocol.URLRequestItemsRefresh) {

			if (_loadState.getLoadState() == 3) {

				_loadState.showState(2);
			} else {

				_cateList.onRefreshComplete(false);
			}
		} else if (nTag == ProxyProtocol.URLRequestItemsLoadmore) {

			_cateList.setFootViewAddMore(true, true, msg);
		}
	}

	@Override
	public void onCoverClick(JSONObject objData) {

		Intent intent = new Intent();
		intent.setClass(TCateListActivity.this, VideoDetailActivity.class);
		// The tapped item's JSON is passed on as a string under the same "jsonData" key this
		// activity reads.
		intent.putExtra("jsonData", objData.toString());
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Any other checked id keeps the current order but still triggers a full reload.
		if (checkedId == R.id.rg_headerLeft) {
			_source.order = "1";
		} else if (checkedId == R.id.rg_headerRight) {
			_source.order = "2";
		}

		_loadState.showState(3);
		_source.sendList();
	}
}
