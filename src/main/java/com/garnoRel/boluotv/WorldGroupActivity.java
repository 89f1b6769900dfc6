/*
 * Loads the match list for one group type through TWorldGroupSource and shows it in a
 * pull-to-refresh list, with LoadingStatus covering the first load. The activity is the source's
 * delegate. OnDidFinishLoad and OnDidFailLoad use the load state to tell the first load (state 3,
 * which ends in content, empty or error) from a pull refresh (which closes the header). Tapping a
 * cover opens WorldDetailActivity.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnoRel.boluotv.adapter.TWC_GroupAdapter;
import com.garnoRel.boluotv.datasource.DataSource;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.datasource.TWorldGroupSource;
import com.garnoRel.boluotv.ui.TWorldView;
import com.garnoRel.boluotv.util.SLog;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.garnoRel.boluotv.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All matches of one World Cup group type ("type" extra), in sections with headers. The group in
 * "jsonData" gives the title.
 */
public class WorldGroupActivity extends NavigationBarActivity implements DataSourceDelegate, TWorldView.OnCoverListener {
	/**
	 * Group type from the "type" extra, 1 when absent; it is sent with every request and handed to
	 * the adapter.
	 */
	private int _nType;
	private TWorldGroupSource _source;
	private LoadingStatus _loadState;
	private PullToRefreshListView _listView;
	private TWC_GroupAdapter _listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.world_group_activity_layout);
		Intent intent = getIntent();
		_nType = intent.getIntExtra("type", 1);
		// A malformed "jsonData", or one without "name", is only logged and leaves the title
		// unset.
		try {
			setTitle(new JSONObject(intent.getStringExtra("jsonData")).getString("name"));
		} catch (JSONException err) {
			SLog.e(err.getMessage(), err);
		}

		_source = new TWorldGroupSource(this);
		_listView = (PullToRefreshListView) findViewById(R.id.tv_wc_pull_listView);
		// These flags must be set before initView, which reads them to build the header, banner
		// and footer.
		_listView.setHasHeader(true);
		_listView.setHasFooter(false);
		_listView.setHasBanner(false);
		_listView.initView();
		_loadState = (LoadingStatus) findViewById(R.id.ls_wc_loadstatus);
		// From here on, showState hides the list while the overlay shows loading, empty or error.
		_loadState.setShowView(_listView);

		// The adapter shares the source's items list, so notifyDataSetChanged is enough after a
		// load.
		_listAdapter = new TWC_GroupAdapter(this, R.layout.wc_cate_layout, _source.items, _nType, this);
		_listView.setAdapter(_listAdapter);
		_listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh is not sent while the first load (state 3) runs. Refreshes use the
				// network cache policy, while the first load and retry use the source's default.
				if (_loadState.getLoadState() != 3) {
					_source.send(ProxyProtocol.getWorldGroupList(_nType), DataSource.URLRequestCachePolicyNetwork);
				}
			}
		});
		_loadState.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching back to state 3 makes the callbacks treat the retry as a first load.
				_loadState.showState(3);
				_source.send(ProxyProtocol.getWorldGroupList(_nType));
			}
		});

		_loadState.showState(3);
		_source.send(ProxyProtocol.getWorldGroupList(_nType));
	}

	@Override
	public void OnDidFinishLoad(int nTag) {
		_listAdapter.notifyDataSetChanged();
		// State 3 means a first load or retry: show the list (0), or the empty notice (1) when no
		// items came back. Any other state means a pull refresh.
		if (_loadState.getLoadState() == 3) {
			_loadState.showState(_source.items.size() == 0 ? 1 : 0);
		} else {
			// true records this refresh's time in the header.
			_listView.onRefreshComplete(true);
		}
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		if (_loadState.getLoadState() == 3) {
			// A failed first load shows the error notice with its retry button; a failed refresh
			// closes the header without a new update time.
			_loadState.showState(2);
		} else {
			_listView.onRefreshComplete(false);
		}
	}

	/**
	 * The tapped group data and match id go to the detail screen as "jsonData" and "id".
	 */
	@Override
	public void onCoverClick(JSONObject objData, int nMatchId) {
		Intent intent = new Intent();
		intent.putExtra("jsonData", objData.toString());
		intent.putExtra("id", nMatchId);
		intent.setClass(this, WorldDetailActivity.class);
		startActivity(intent);
	}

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
}
