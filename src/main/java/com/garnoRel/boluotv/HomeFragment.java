/*
 * Builds the home screen: a pull-to-refresh list of sections with an auto-playing banner gallery
 * in its banner area, both fed from one HomeDataSource, behind a LoadingStatus overlay. initView
 * creates the data source, the list and the banner. initData wires the list adapter and listeners,
 * then sends the home timeline request in state 3. The load callbacks redraw both the section list
 * and the gallery, and use the overlay state to tell a first load or retry from a pull-to-refresh.
 * Taps leave by three routes: covers go to video detail, a section's more button goes to a
 * category screen, and banner items are routed by their type.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garnoRel.boluotv.adapter.HomeListAdapter;
import com.garnoRel.boluotv.adapter.TGalleryAdapter;
import com.garnoRel.boluotv.datasource.DataDefine;
import com.garnoRel.boluotv.datasource.DataSource;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.HomeDataSource;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.ui.TVideoCover;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.garnoRel.boluotv.view.PullToRefreshListView;
import com.garnoRel.boluotv.view.TGallery;
import com.garnoRel.boluotv.view.TGalleryFloatView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment  extends TBaseFragment implements DataSourceDelegate, TVideoCover.OnCoverListener{

	private HomeDataSource _source;
	private TGalleryFloatView _floatView;
	
	private PullToRefreshListView _homeList = null;
	private HomeListAdapter _listAdapter = null;
	private TGalleryAdapter _galleryAdapter = null;
	
	private TGallery _gallery = null;

	private LoadingStatus _status = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume(){
	   super.onResume();
	   MobclickAgent.onPageStart("HomeFragment"); 
	}
	
	@Override
	public void onPause(){
	  super.onPause();
	  MobclickAgent.onPageEnd("HomeFragment");
	}
	
	@Override 
	public View getActiveBarView(LayoutInflater inflator){
		View barView = (View)inflator.inflate(R.layout.home_actionbar, null);
		return barView;
	}
	
	@Override
	public void initData() {
		initListener();
		
		_status.showState(3);
		
		_source.send(ProxyProtocol.getHomeTimeline());
	}
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		
		View rootView = inflater.inflate(R.layout.home_layout, container, false);
		
		// Created before initBanner, because the gallery adapter and the float view are both given
		// _source.flashItems.
		_source = new HomeDataSource(this);
		
		_homeList = (PullToRefreshListView) rootView.findViewById(R.id.tv_home_pull_listView);
		_homeList.setHasHeader(true);
		_homeList.setHasFooter(false);
		_homeList.setHasBanner(true);
		_homeList.initView();
		
		initBanner();

		_status = (LoadingStatus) rootView.findViewById(R.id.g_loadstatus);
		_status.setShowView(_homeList);

		return rootView;
	}
	
	private void initBanner(){
		LinearLayout playout = _homeList.getOutBannerView();
		LayoutInflater.from(getActivity()).inflate(R.layout.banner_layout, playout, true);
		
		_gallery = (TGallery)playout.findViewById(R.id.tg_gallery_home);
		// The gallery adapter and the float view share _source.flashItems, and the list adapter
		// later shares _source.items. The load callbacks only notify the adapters instead of
		// handing them new lists.
		_galleryAdapter = new TGalleryAdapter(getActivity(), R.layout.gallery_item_layout, _source.flashItems,"sImage");
		_gallery.setAdapter(_galleryAdapter);
		_gallery.setAutoStart(true);
		
		
		// Keeps the float view's shown position in step with the gallery's selected item.
		// _floatView is read when a selection arrives, not when this listener is made.
		AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				_floatView.setShowPos(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		};

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				dataToVideo(_source.flashItems.get(pos));
			}
		};
		_gallery.setOnItemSelectedListener(itemSelectedListener);
		_gallery.setOnItemClickListener(itemClickListener);

		_floatView = (TGalleryFloatView) playout.findViewById(R.id.rl_gallery_bottom);
		_floatView.setData(_source.flashItems);
	}

	private void initListener(){

		View.OnClickListener clickMore = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expects the clicked view's tag to be a JSONObject, from which dataToCate reads
				// the cateId.
				JSONObject objData = (JSONObject)v.getTag();
				dataToCate(objData);
			}	
		};
		_listAdapter = new HomeListAdapter(getActivity(), R.layout.home_list_item_layout, _source.items, this, clickMore);
		_homeList.setAdapter(_listAdapter);
		
		_homeList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				
				// A pull is dropped while the overlay is in state 3, when the first load or a
				// retry is pending. A refresh asks for the network cache policy.
				if(_status.getLoadState() == 3){
					return;
				}
				
				_source.send(ProxyProtocol.getHomeTimeline(),DataSource.URLRequestCachePolicyNetwork);
			}
		});
		
		_status.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning to state 3 makes the reply count as a first load again.
				_status.showState(3);
				_source.send(ProxyProtocol.getHomeTimeline());
			}
		});
	}
	
	@Override
	public void onCoverClick(JSONObject objData) {
		
		Intent intent=new Intent();
		intent.setClass(getActivity(), VideoDetailActivity.class);
		intent.putExtra("jsonData", objData.toString());
		startActivity(intent);
	}

	@Override
	public void OnDidFinishLoad(int nTag) {
		
		if(_status.getLoadState() == 3){
			// Only items decides emptiness: with no sections but some banner items, state 1 shows
			// and the gallery is not redrawn.
			if(_source.items.size() == 0){
				_status.showState(1);
			}else{
				_listAdapter.notifyDataSetChanged();
				_galleryAdapter.notifyDataSetChanged();
				_status.showState(0);
			}
		}else{
			_listAdapter.notifyDataSetChanged();
			_galleryAdapter.notifyDataSetChanged();
			_homeList.onRefreshComplete(true);
		}		
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		
		// A failed pull keeps the sections and banner already shown and only closes the header.
		if(_status.getLoadState() == 3){
			_status.showState(2);
		}else{
			_homeList.onRefreshComplete(false);
		}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void dataToCate(JSONObject objData){
		
		Intent intent=new Intent();
		// Routes the same way as CategoryFragment.onCoverClick. A missing cateId reads as 0
		// through optInt.
		int nCate = objData.optInt("cateId");
		switch (nCate) {
		case DataDefine.CATE_TOP:
		{
			intent.setClass(getActivity(), TTopBoardActivity.class);
		}
			break;
		case DataDefine.CATE_MOVIES:
		{
			intent.setClass(getActivity(), TCateMoiveListActivity.class);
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
	
	/**
	 * Routes a banner item by its "type" field. Type 3 opens the item's url with a uuid appended.
	 * Type 2 builds a small {id, name} object from videoId and title. Type 4 passes the whole
	 * item. Any other type opens nothing.
	 */
	private void dataToVideo(JSONObject objData){
		
		Intent intent=new Intent();
		int nType = objData.optInt("type");
		switch (nType) {
		case 3://web启动
		{
			// An empty url stays empty. Otherwise addressToURL appends the uuid.
			intent.putExtra("webViewdata", addressToURL(objData.optString("url")));
			intent.putExtra("ActivityTitle ", objData.optString("title"));
			intent.setClass(getActivity(), TWebViewActivity.class);
		}
			break;
		case 2://启动video
		{
			try {
				JSONObject objItem = new JSONObject();
				// getString throws if videoId or title is missing. The error is only logged, and
				// the detail screen still starts, without a jsonData extra.
				objItem.put("id", objData.getString("videoId"));
				objItem.put("name",  objData.getString("title"));
				intent.putExtra("jsonData", objItem.toString());
			} catch (JSONException e) {
				SLog.e(e.getMessage(), e);
			}
		
			intent.setClass(getActivity(), VideoDetailActivity.class);
		}
			break;
		case 4://web
		{
			intent.putExtra("jsonData", objData.toString());
			intent.setClass(getActivity(), VideoWebActivity.class);
		}
			break;

		default:
			return;
		}
		startActivity(intent);
		
	}
	/**
	 * Adds uuid as a query parameter: "a/b" becomes "a/b?uuid=<id>", and "a/b?c=1" becomes
	 * "a/b?c=1&uuid=<id>". Input that MobileUtil.isEmptyString rejects gives an empty string.
	 */
	private String addressToURL(String strUrl){
		
		if(MobileUtil.isEmptyString(strUrl)){
			return "";
		}
	
		if(strUrl.indexOf("?") == - 1){
			return strUrl + "?uuid=" + AppUtil.getUUID();
		}else{
			return strUrl + "&uuid=" + AppUtil.getUUID();
		}
	}
}
