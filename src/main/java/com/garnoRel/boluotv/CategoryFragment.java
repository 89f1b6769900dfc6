/*
 * Shows the category list as a pull-to-refresh list behind a LoadingStatus overlay, and opens a
 * category screen when a cover is tapped. initView builds the list, the ListDataSource and the
 * overlay. initData then wires the adapter and listeners, and sends the first category request
 * with the overlay in state 3. The data source reports back through OnDidFinishLoad or
 * OnDidFailLoad, which read the overlay state to tell a first load or retry from a
 * pull-to-refresh. initData uses _source and _status, so initView must have run before it.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnoRel.boluotv.adapter.TCateAdapter;
import com.garnoRel.boluotv.datasource.DataDefine;
import com.garnoRel.boluotv.datasource.DataSource;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.ListDataSource;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.ui.TVideoCover;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.garnoRel.boluotv.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class CategoryFragment extends TBaseFragment implements DataSourceDelegate,TVideoCover.OnCoverListener{

	/**
	 * Holds the items list that the adapter shows. It is created in initView, and the first load,
	 * the pull-to-refresh and the retry button all send through it.
	 */
	private ListDataSource _source = null;
	
	private PullToRefreshListView _cateList = null;
	private TCateAdapter _listAdapter = null;
	
	private LoadingStatus _status = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume(){
	   super.onResume();
	   MobclickAgent.onPageStart("CategoryFragment"); 
	}
	
	@Override
	public void onPause(){
	  super.onPause();
	  MobclickAgent.onPageEnd("CategoryFragment");
	}
	
	@Override 
	public View getActiveBarView(LayoutInflater inflator){
		View barView = (View)inflator.inflate(R.layout.title_acitonbar_layout, null);
		return barView;
	}
	
	@Override
	public void initData(){

		TextView ttl = (TextView) _barView.findViewById(R.id.tv_actionBar_title);
		ttl.setText("分类");

		initListener();

		// Set before the send, so the reply, and any pull gesture that arrives meanwhile, see
		// state 3.
		_status.showState(3);
		
		_source.send(ProxyProtocol.getCategory());
	}
	
	@Override
	public View initView(LayoutInflater inflater,ViewGroup container) {
		View rootView = (View) inflater.inflate(R.layout.cate_layout, null);
		
		_source = new ListDataSource(this);
		
		_cateList = (PullToRefreshListView) rootView.findViewById(R.id.tv_cate_pull_listView);
		_cateList.setHasHeader(true);
		_cateList.setHasFooter(false);
		_cateList.setHasBanner(true);
		_cateList.initView();
		
		_status = (LoadingStatus) rootView.findViewById(R.id.ls_cate_loadstatus);
		_status.setShowView(_cateList);

		return rootView;
	}
	
	private void initListener(){
		
		// The adapter is built over _source.items itself, so the load callbacks only call
		// notifyDataSetChanged to redraw it. This fragment receives cover taps through
		// onCoverClick.
		_listAdapter = new TCateAdapter(getActivity(), R.layout.cate_item_layout, _source.items, this);
		_cateList.setAdapter(_listAdapter);
		
		_cateList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				
				// A pull is dropped while the overlay is in state 3, when a first load or a retry
				// is already pending. A refresh passes the network cache policy, while the first
				// load and the retry use the one-argument send.
				if(_status.getLoadState() == 3){
					return;
				}

				_source.send(ProxyProtocol.getCategory(),DataSource.URLRequestCachePolicyNetwork);
			}
		});
		
		_status.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back to state 3 first, so the reply is handled as a first load and an empty
				// or failed result shows the overlay again.
				_status.showState(3);
				_source.send(ProxyProtocol.getCategory());
			}
		});
	}
	
	@Override
	public void OnDidFinishLoad(int nTag) {

		// State 3 means this result answers the first load or a retry. An empty list shows state
		// 1, and a non-empty one shows state 0. Any other state means a pull-to-refresh finished,
		// so the list shows the reloaded items and its header is completed.
		if(_status.getLoadState() == 3){
			if(_source.items.size() == 0){
				_status.showState(1);
			}else{
				_listAdapter.notifyDataSetChanged();
				_status.showState(0);
			}
		}else{
			_listAdapter.notifyDataSetChanged();
			_cateList.onRefreshComplete(true);
		}		
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {

		// Only a failed state-3 load switches to state 2. Other failures leave the overlay
		// unchanged and complete the pull-to-refresh header.
		if(_status.getLoadState() == 3){
			_status.showState(2);
		}else{
			_cateList.onRefreshComplete(false);
		}
	}

	@Override
	public void onCoverClick(JSONObject objData) {
		
		Intent intent=new Intent();
		
		// optInt gives 0 for a missing or non-numeric cateId, so such an item falls to the default
		// branch unless a DataDefine constant equals 0. Whichever screen is chosen gets the whole
		// item as a JSON string under jsonData.
		int nCate = objData.optInt("cateId");
		switch (nCate) {
		case DataDefine.CATE_MOVIES:
		{
			intent.setClass(getActivity(), TCateMoiveListActivity.class);
		}
			break;
		case DataDefine.CATE_TOP:
		{
			intent.setClass(getActivity(), TTopBoardActivity.class);
		}
			break;
		default:
		{
			intent.setClass(getActivity(), TCateListActivity.class);
		}
			break;
		}
		intent.putExtra("jsonData", objData.toString());
		startActivity(intent); 
	}
}
