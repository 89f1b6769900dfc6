/*
 * Shows a ranked video list with four category tabs in a pull-to-refresh list. The board's title
 * comes from the "jsonData" extra. DefaultType holds the selected type string and is the only
 * argument to ProxyProtocol.getTopCate, so the first load, pull refresh, retry and tab changes all
 * request whichever type is selected at that moment. The ListDataSource's items list backs the
 * TCateAdapter. As the source's delegate, the activity gets OnDidFinishLoad and OnDidFailLoad,
 * which update the adapter, the list and the LoadingStatus view. Tapping a cover opens the video
 * detail screen.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.garnoRel.boluotv.adapter.TCateAdapter;
import com.garnoRel.boluotv.datasource.DataSource;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.ListDataSource;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.ui.TVideoCover;
import com.garnoRel.boluotv.util.SLog;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.garnoRel.boluotv.view.PullToRefreshListView;
import com.garnoRel.boluotv.view.TRadioGroup;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class TTopBoardActivity extends NavigationBarActivity implements DataSourceDelegate,TVideoCover.OnCoverListener,RadioGroup.OnCheckedChangeListener{
	JSONObject _detailData;
	LoadingStatus _loadState;
	/**
	 * Only onCheckedChanged changes this. It starts at "2", the same value rg_headerLeft maps to.
	 */
	private String DefaultType="2";
	ListDataSource _source=null;
	private PullToRefreshListView _cateList=null;
	private TCateAdapter _listAdapter=null;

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
		String strJson=this.getIntent().getStringExtra("jsonData");
		// The layout is set before the source is created and before initView looks up its views by
		// id.
		loadLayout();
		_source = new ListDataSource(this);
		try {
			// If the extra fails to parse, only the title is skipped; loading still works, because
			// the request depends only on DefaultType.
			_detailData = new JSONObject(strJson);
			setTitle(_detailData.getString("name"));
		} catch (JSONException err) {
			SLog.e(err.getMessage(), err);
		}
		initView();
		initListener();
		_loadState.showState(3);
		// The first load uses send's default cache policy; only the pull refresh passes
		// URLRequestCachePolicyNetwork.
		_source.send(ProxyProtocol.getTopCate(DefaultType));	
	}
	public void loadLayout(){
		setContentView(R.layout.top_list_layout);
	}
	private void initView(){
		TRadioGroup radioGroup=(TRadioGroup)findViewById(R.id.trg_catelist_header);
		radioGroup.setOnCheckedChangeListener(this);
		
		_cateList = (PullToRefreshListView)findViewById(R.id.tv_cate_pull_listView);
		_cateList.setHasHeader(true);
		// The footer starts hidden; after each successful load, OnDidFinishLoad sets it from
		// _source.canLoadMore.
		_cateList.setHasFooter(false);
		_cateList.setHasBanner(true);
		_cateList.initView();
		_loadState = (LoadingStatus)findViewById(R.id.ls_cate_loadstatus);
		_loadState.setShowView(_cateList);
	}
	private void initListener(){
		// The adapter holds _source.items itself, so a finished load needs only
		// notifyDataSetChanged to show the new rows.
		_listAdapter = new TCateAdapter(this,R.layout.cate_item_layout,_source.items,this);
		_cateList.setAdapter(_listAdapter);
		_cateList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// While state 3 holds a full load is already running, so refresh does nothing.
				// Otherwise it resends the currently selected type, past the cache.
				if (_loadState.getLoadState()!=3){
					_source.send(ProxyProtocol.getTopCate(DefaultType),DataSource.URLRequestCachePolicyNetwork);
				}
			}
		
		});
		_loadState.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry resets to state 3 and resends the selected type, so the result is handled
				// as a full load.
				_loadState.showState(3);
				_source.send(ProxyProtocol.getTopCate(DefaultType));
			}
		});
	}
	@Override
	public void OnDidFinishLoad(int nTag) {
		// Runs after every successful load, for either tag.
		_cateList.setHasFooter(_source.canLoadMore);
		if (nTag==ProxyProtocol.URLRequestItemsLoadmore){
			_listAdapter.notifyDataSetChanged();
			_cateList.setFootViewAddMore(true, false, "Success");
		}else{
			// A non-load-more finish in state 3 came from a full load: an empty result shows state
			// 1, and otherwise the adapter is notified and state 0 is shown. Any other state means
			// a pull refresh, which is ended as successful.
			if (_loadState.getLoadState()==3){
				if (_source.items.size()==0){
					_loadState.showState(1);
				}else{
					_listAdapter.notifyDataSetChanged();
					_loadState.showState(0);
				}
			}
			else{
				_listAdapter.notifyDataSetChanged();
				_cateList.onRefreshComplete(true);
			}			
		}
	}
	@Override
	public void OnDidFailLoad(int nTag,String msg,int httpReturnCode) {
		// A tag-0 failure shows state 2 only in state 3; otherwise it ends the pull refresh. A
		// tag-0x01 failure is shown in the footer with its message.
		if (nTag==ProxyProtocol.URLRequestItemsRefresh){
			if (_loadState.getLoadState()==3){
				_loadState.showState(2);
			}else{
				_cateList.onRefreshComplete(false);
			}
		}else if (nTag==ProxyProtocol.URLRequestItemsLoadmore){
			_cateList.setFootViewAddMore(true, true, msg);
		}
	}

	@Override
	public void onCoverClick(JSONObject objData) {
		Intent intent = new Intent();
		intent.setClass(TTopBoardActivity.this, VideoDetailActivity.class);
		intent.putExtra("jsonData", objData.toString());
		startActivity(intent);				
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.rg_headerLeft){
			DefaultType ="2";
		}else if(checkedId == R.id.rg_headerItem1){
			DefaultType="3";
		}else if(checkedId == R.id.rg_headerItem2){
			DefaultType="4";
		}else if(checkedId == R.id.rg_headerRight){
			DefaultType="5";
		}
		// Each tab change starts a full load in state 3 without checking the current state first,
		// unlike the pull-refresh handler.
		_loadState.showState(3);
		_source.send(ProxyProtocol.getTopCate(DefaultType));
	}
}
