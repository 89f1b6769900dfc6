/*
 * Detail screen for one video. It reads id and name from the "jsonData" extra and requests the
 * full detail through DataSource, showing a loading state until the DataSourceDelegate callbacks
 * report the result. On success it fills a header, a footer holding the item list, and a
 * related-videos view, wiring header events to the footer. The favorite button toggles favorite
 * state in the user center. The download button either queues the first list entry for movies or
 * opens the drama list for series-type categories. Cover clicks, play items, drama list items and
 * the brief each open a new activity.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnoRel.boluotv.datasource.DataDefine;
import com.garnoRel.boluotv.datasource.DataSource;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.IVideoItemDelegate;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.download.TDownloadVideo;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.ui.TDetailFooterView;
import com.garnoRel.boluotv.ui.TDetailHeaderView;
import com.garnoRel.boluotv.ui.TLikeMoreView;
import com.garnoRel.boluotv.ui.TVideoCover;
import com.garnoRel.boluotv.util.SLog;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailActivity extends NavigationBarActivity implements
	DataSourceDelegate, TVideoCover.OnCoverListener, IVideoItemDelegate {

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

	private ScrollView _scrollView;
	private TDetailHeaderView _headerView;
	private TDetailFooterView _footerView;

	private JSONObject _detailData;
	private DataSource _source;
	/**
	 * Default id, still used for the request if the incoming JSON fails to parse before "id" is
	 * read.
	 */
	private String     _strId="0";
	
	private LoadingStatus _loadState;
	/**
	 * Set only in initView after a successful load; it selects the download button's branch.
	 */
	private int    _nVidoeType;
	private RelativeLayout _rlLayout;
	private Button _btnDonwload;
	private Button _imgFav;
	private TextView _txtFav;

	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String strJson = this.getIntent().getStringExtra("jsonData");		
		setContentView(R.layout.video_detail_layout);
		_scrollView = (ScrollView) this.findViewById(R.id.sv_detail_content);
		
		_loadState = (LoadingStatus)this.findViewById(R.id.vda_loadstatus);
		_loadState.setShowView(_scrollView);
		_rlLayout = (RelativeLayout)this.findViewById(R.id.rl_detail_bottom);
		
        _imgFav = (Button)findViewById(R.id.ib_detail_fav);
        _txtFav = (TextView)findViewById(R.id.tv_detail_fav);
		_imgFav.setOnClickListener( new android.view.View.OnClickListener(){
          
			@Override
			public void onClick(View v) {
				setFavState();
			}
			
        });
 
        _btnDonwload = (Button)findViewById(R.id.ib_detail_download);
        _btnDonwload.setOnClickListener(new android.view.View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// Movies queue only the first footer list entry when the list is non-empty. The
				// four series categories open the drama list with DramaMark true when the list is
				// non-null.
				switch(_nVidoeType){
				case DataDefine.CATE_MOVIES:{
					   if(_footerView.sourceContent.dataContentList == null){
						   break;
					   }
					   if(_footerView.sourceContent.dataContentList.length() == 0){
						   break;   
					   }
					   
					   TDownloadVideo.getInstance().addVideo(_source.dataContent, 
							   _footerView.sourceContent.dataContentList.optJSONObject(0));
					   
					   Toast.makeText(VideoDetailActivity.this, R.string.str_download_add, Toast.LENGTH_LONG).show();
					}
					break;
				case DataDefine.CATE_TV:
				case DataDefine.CATE_VARIETY:
				case DataDefine.CATE_ANIME:
				case DataDefine.CATE_WELFARE:{
					   if(_footerView.sourceContent.dataContentList == null){
						   break;
					   }
					   
					   Intent intent = new Intent();
                       intent.setClass(VideoDetailActivity.this, TDramaListActivity.class);
                       intent.putExtra("DramaMark", true);
		               intent.putExtra("jsonData", _source.dataContent.toString());
		               intent.putExtra("jsonlist", _footerView.sourceContent.dataContentList.toString() );
		               //启动来自点击事件
		               VideoDetailActivity.this.startActivity(intent);
					}
					break;
				default:
					break;
				}
				
			}
        	
        });
        
		// On bad JSON the error is logged, the title is left unchanged and the request below is
		// sent with "0".
		try {
			_detailData = new JSONObject(strJson);
			_strId = _detailData.getString("id");
			this.setTitle(_detailData.getString("name"));
		} catch (JSONException err) {
			SLog.e(err.getMessage(), err);
		}

		_loadState.retryButton.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Retry goes back to the loading state and resends the same request past the cache.
				_loadState.showState(3);
			    _source.send(ProxyProtocol.getVideoDetail(_strId), DataSource.URLRequestCachePolicyNetwork);
			}
			
		});
		
		_loadState.showState(3);
		// The DataSource is created with this activity as its delegate, so results arrive in
		// OnDidFinishLoad or OnDidFailLoad.
		_source = new DataSource(this);
		_source.send(ProxyProtocol.getVideoDetail(_strId), DataSource.URLRequestCachePolicyNetwork);
	}


	/**
	 * Toggles favorite state on the loaded data and updates icon and label to match. Any
	 * exception, such as one raised before the data has loaded, is logged and the UI is left as it
	 * was.
	 */
	public void setFavState(){
		try{
		if(AppUtil.getInstance().userCenter.isFav(_source.dataContent)){
			AppUtil.getInstance().userCenter.cancelFav(_source.dataContent);
			_imgFav.setBackgroundResource(R.drawable.vd_unfav_select);
			_txtFav.setText(R.string.tv_detail_unfav);
		}else{
			AppUtil.getInstance().userCenter.addFavHistory(_source.dataContent);
			_imgFav.setBackgroundResource(R.drawable.vd_fav_select);
			_txtFav.setText(R.string.tv_detail_fav);
			}
		}catch(Exception err){
			SLog.e(err.getMessage(), err);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case android.R.id.home:
			this.finish();
			break;

		default:
			break;
		}

		// Returns true for every item; only the home item closes the screen.
		return true;
	}
	

	
	@Override
	public void OnDidFinishLoad(final int nTag) {
		// A finished load with no content shows state 1 and builds no views; state 0 shows the
		// content.
		if(_source.dataContent == null){
		   this._loadState.showState(1);
		}else{
		   this._loadState.showState(0);
		   initView();
		   this._rlLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnDidFailLoad(final int nTag, final String msg,
			final int httpReturnCode) {
		// Any failure shows state 2, whose retry button resends the request.
		this._loadState.showState(2);
	}

	private void initView() {
		// optInt yields 0 when "cateId" is missing.
		_nVidoeType = _source.dataContent.optInt("cateId");
		
		_headerView = (TDetailHeaderView) findViewById(R.id.thv_detailheader);
		_headerView.setData(_source.dataContent);
		// The brief button may be absent. When present, it routes through onEventVideoItem with
		// null item data, which the kOpenBrief branch never reads.
		if(_headerView.btnBrief != null){
			_headerView.btnBrief.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					onEventVideoItem(kOpenBrief, _source.dataContent, null);
				}
				
			});
		}
		
		_footerView = (TDetailFooterView) findViewById(R.id.tfv_detailfooter);
		_footerView.setOnVideoItemDelegate(this);
		// The footer needs the site list and current index that header.setData has just filled, so
		// the header must be set first.
		_footerView.setData(_source.dataContent, _headerView.siteList,
				_headerView.currentSiteIndex);
		_headerView.setOnVideoItemDelegate(_footerView);

		TLikeMoreView likeView = (TLikeMoreView) this
				.findViewById(R.id.tmv_likeMore);
		likeView.videoGroup.setListener(this);
		likeView.setData(_source.dataContent);		
		
		// Sets the initial favorite icon and label from the user center's current state for this
		// video.
		if(!AppUtil.getInstance().userCenter.isFav(_source.dataContent)){
			_imgFav.setBackgroundResource(R.drawable.vd_unfav_select);
			_txtFav.setText(R.string.tv_detail_unfav);
		}else{
			  _imgFav.setBackgroundResource(R.drawable.vd_fav_select);
			  _txtFav.setText(R.string.tv_detail_fav);
		}
	}
	

	@Override
	public void onCoverClick(JSONObject objData) {
		Intent intent = new Intent();
		intent.setClass(this, VideoDetailActivity.class);
		intent.putExtra("jsonData", objData.toString());
		startActivity(intent);
	}

	@Override
	public void onEventVideoItem(int nType, JSONObject videoData, JSONObject itemData) {
		Intent intent = new Intent();
		switch(nType){
		   case kPlayItem:
			   intent.setClass(this, VideoWebActivity.class);
	           intent.putExtra("jsonData", videoData.toString());
	           intent.putExtra("jsonItem", itemData.toString());
	           break;          
		    case kDramaListItem:
		    	intent.setClass(this, TDramaListActivity.class);
		        intent.putExtra("DramaMark", false);
		        intent.putExtra("jsonData", videoData.toString());
		        intent.putExtra("jsonlist", _footerView.sourceContent.dataContentList.toString() );
		       break;
		    case kOpenBrief:
		    	intent.setClass(this, TBriefActivity.class);
		        intent.putExtra("jsonData", videoData.toString());
		        break;
		}
		startActivity(intent);
	}

	@Override
	public void onSiteItemChanged(int nSiteIndex, JSONObject itemData) {
		
	}

}
