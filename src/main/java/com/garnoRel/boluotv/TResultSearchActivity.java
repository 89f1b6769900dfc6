/*
 * Runs a keyword search and lists the matching videos in a pull-to-refresh list. The keywords from
 * the "searchstring" extra are set on a TCateListSource, whose items list backs the TCateAdapter.
 * The activity is the source's delegate, so each request ends in OnDidFinishLoad or OnDidFailLoad,
 * which refresh the adapter and update the list and the LoadingStatus view. State 3 is set before
 * every full send, and the refresh and footer handlers skip their requests while it holds. Tapping
 * a cover opens the video detail screen.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnoRel.boluotv.adapter.TCateAdapter;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.datasource.TCateListSource;
import com.garnoRel.boluotv.ui.TVideoCover;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.garnoRel.boluotv.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class TResultSearchActivity extends NavigationBarActivity implements DataSourceDelegate,TVideoCover.OnCoverListener{
	private TCateListSource _source;
	private LoadingStatus _loadState;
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
		String strKeys=this.getIntent().getStringExtra("searchstring");
		setContentView(R.layout.result_search_layout);
		setTitle("搜索:"+strKeys);
		
		_source = new TCateListSource(this);
		// The keywords must be set before the first sendList, which runs at the end of onCreate.
		_source.keywords=strKeys;
		initView();
		initListener();
		// This must follow initView, which assigns _loadState. State 3 marks this send as a full
		// load for OnDidFinishLoad and OnDidFailLoad.
		_loadState.showState(3);
		_source.sendList();	
	}
	private void initView(){
		_cateList = (PullToRefreshListView)findViewById(R.id.tv_search_pull_listView);
		_cateList.setHasHeader(true);
		_cateList.setHasFooter(true);
		_cateList.setHasBanner(true);
		_cateList.initView();
		_loadState = (LoadingStatus)findViewById(R.id.ls_search_loadstatus);
		_loadState.setShowView(_cateList);
	}
	private void initListener(){
		// The adapter holds _source.items itself, so when the source fills that list, the delegate
		// callbacks only need notifyDataSetChanged.
		_listAdapter = new TCateAdapter(this,R.layout.cate_item_layout,_source.items,this);
		_cateList.setAdapter(_listAdapter);
		_cateList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (_loadState.getLoadState()!=3){
					_source.sendList();
				}
			}
		
		});
		_cateList.setOnClickFootViewListener(new PullToRefreshListView.OnClickFootViewListener() {
			@Override
			public void onClickFootView() {
				if (_loadState.getLoadState()!=3){
					// The footer stays in its adding look until OnDidFinishLoad or OnDidFailLoad
					// calls setFootViewAddMore for the load-more tag.
					_cateList.setFootViewAdding();
					_source.loadMoreItems();
				}
			}
		});
		_loadState.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry goes back to state 3 before sending, so the result is handled as a full
				// load and not as a pull refresh.
				_loadState.showState(3);
				_source.sendList();
			}
		});
	}
	@Override
	public void OnDidFinishLoad(int nTag) {
		// After every successful load the footer is shown or hidden according to the source's
		// canLoadMore.
		_cateList.setHasFooter(_source.canLoadMore);
		if (nTag==ProxyProtocol.URLRequestItemsLoadmore){
			_listAdapter.notifyDataSetChanged();
			_cateList.setFootViewAddMore(true, false, "Success");
		}else{
			// A non-load-more finish in state 3 was a full load: an empty result shows state 1,
			// and a non-empty one notifies the adapter and shows state 0. In any other state it
			// was a pull refresh, which is ended as successful.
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
		// A tag-0 failure changes the status view only in state 3; otherwise it ends the pull
		// refresh. The footer shows failures of tag 0x01 together with the message.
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
		intent.setClass(TResultSearchActivity.this, VideoDetailActivity.class);
		intent.putExtra("jsonData", objData.toString());
		startActivity(intent);		
	}
}
