/*
 * A detail page footer that, for a video's category, inflates the matching footer layout, wires
 * its buttons and loads the entry list for the chosen site through a DataSource. setData must run
 * first: it stores the video, site list and site index, builds the layout, wires the category's
 * widgets and then calls updateSite, which switches the status view and sends the request. The
 * DataSource answers through OnDidFinishLoad or OnDidFailLoad, which update the status and, for
 * TV, anime, welfare and variety categories, fill the grid from the loaded array. Clicks are
 * passed to the IVideoItemDelegate set by setOnVideoItemDelegate.
 */
package com.garnoRel.boluotv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.adapter.TVGridViewAdapter;
import com.garnoRel.boluotv.adapter.VarietyGridViewAdapater;
import com.garnoRel.boluotv.datasource.DataDefine;
import com.garnoRel.boluotv.datasource.DataSource;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.IVideoItemDelegate;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.garnoRel.boluotv.view.TWarpGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TDetailFooterView extends FrameLayout
		implements DataSourceDelegate, IVideoItemDelegate {
	private Context context;
	private View _layoutView;
	private int _nCate;
	private JSONObject _objData;
	private int _nSiteIndex = 0;
	/**
	 * Site entries; updateSite reads the "id" of the entry at _nSiteIndex.
	 */
	private List<JSONObject> _siteList;
	private TWarpGridView _gridview;
	private TVGridViewAdapter _gridViewAdapter;
	private VarietyGridViewAdapater _gVarAdapter;
	private LoadingStatus _status = null;
	private FrameLayout _fLayout;
	

	/**
	 * Rebuilt from the loaded array on each successful load for the grid categories; it stays null
	 * for movies.
	 */
	public List<JSONObject> _episodeList = null;
	private IVideoItemDelegate _delegate = null;
	
	/**
	 * Created in initView with isContentArray set, and results are read from its dataContentList
	 * as an array of JSON objects.
	 */
	public DataSource sourceContent=null;
	public void setOnVideoItemDelegate(IVideoItemDelegate delegate)
	{
		_delegate = delegate;
	}
	
	public TDetailFooterView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TDetailFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public TDetailFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		// This view is the DataSource's delegate, so load results come back to OnDidFinishLoad and
		// OnDidFailLoad.
		sourceContent = new DataSource(this);
		sourceContent.isContentArray = true;
	}
	
	public void setData(JSONObject objData, List<JSONObject> siteData, int nSiteIndex)
	{
		// A null site list makes the call do nothing, leaving the view as it was.
		if (siteData != null) {
			_objData = objData;
			_nSiteIndex = nSiteIndex;
			_siteList = siteData;
			try {
				// A missing or non-integer cateId throws JSONException, which skips the layout,
				// the widget wiring and the request, and is only logged.
				_nCate = objData.getInt("cateId");
				builderFooter(_nCate);
				switch (_nCate) {
					case DataDefine.CATE_MOVIES:
						initMovieView();
						break;
	
					case DataDefine.CATE_TV:
					case DataDefine.CATE_ANIME:
					case DataDefine.CATE_WELFARE:
						initTVView();
						break;
	
					case DataDefine.CATE_VARIETY:
						initVarietyView();
						break;
				}
				// This must come after builderFooter, because updateSite uses _status, which
				// builderFooter assigns.
				updateSite(_nSiteIndex);
			} catch(JSONException err){
				SLog.e(err.getMessage(), err);
			}
		}
	}

	public void builderFooter(int nCate) {
		// The shell layout is inflated into this view on every call.
		LayoutInflater.from(context).inflate(R.layout.detail_footer_layout,this, true);
		
		int nRes=0;
		switch (nCate) {
			case DataDefine.CATE_MOVIES:
				nRes=R.layout.movie_detail_footer;
				break;
			case DataDefine.CATE_TV:
				nRes=R.layout.tv_detail_footer;
				break;
			case DataDefine.CATE_ANIME:
				nRes=R.layout.tv_detail_footer;
				break;
			case DataDefine.CATE_VARIETY:
				nRes= R.layout.variety_detail_footer;
				break;				
			case DataDefine.CATE_WELFARE:
				nRes= R.layout.tv_detail_footer;
				break;
		}

		// Another cateId has no footer layout: only the load status shows.
		if (nRes != 0) {
			LayoutInflater inflater = (LayoutInflater)context. getSystemService(
						Context.LAYOUT_INFLATER_SERVICE );  
			// The view is inflated without a parent, so the layout params set below are the ones
			// used when it is added to the content frame.
			_layoutView = inflater.inflate(nRes, null);
			FrameLayout.LayoutParams pLayout = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			// Leaves an 11 dp gap above the category content.
			pLayout.topMargin = MobileUtil.dpToPx(11);
			_layoutView.setLayoutParams(pLayout);
			
			FrameLayout contentView=(FrameLayout)findViewById(R.id.fl_detialFooter_content);
			contentView.addView(_layoutView);
		}
		
		_status = (LoadingStatus)findViewById(R.id.footer_loadstatus);
		_status.setShowView(_layoutView);
	}

	private void initMovieView()
	{
		Button btnPlay = (Button) _layoutView.findViewById(R.id.btn_detail_moiveplay);
		btnPlay.setText(R.string.tv_detail_movieplay);
		// Plays the first entry of the last loaded array. With an empty array, or no delegate set,
		// the click does nothing.
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_delegate != null) {
					if (sourceContent.dataContentList.length() > 0) {
						try {
							JSONObject objData = sourceContent.dataContentList.optJSONObject(0);
							if (objData != null) {
								_delegate.onEventVideoItem(IVideoItemDelegate.kPlayItem, _objData, objData);
							}
						} catch (Exception err) {
							SLog.e(err.getMessage(), err);
						}
					}
				}
			}
		});
	}
	
	private void initTVView() {
		// The grid gets its adapter only after a load finishes, in initTVEpisode.
		_gridview = (TWarpGridView) _layoutView.findViewById(R.id.gv_tvDetail_eps);
		
		Button btnMore = (Button) _layoutView.findViewById(R.id.btn_tvFooter_detail);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_delegate != null) {
					// Sends the video with no item under kDramaListItem.
					_delegate.onEventVideoItem(IVideoItemDelegate.kDramaListItem, _objData, null);
				}
			}
		});
	}
	
	/**
	 * nSiteIndex must be a valid index into _siteList. The request skips the cache, and its tag is
	 * not checked by OnDidFinishLoad.
	 */
	public void updateSite(int nSiteIndex) {
		_nSiteIndex = nSiteIndex;
		// The status is switched before the request is sent. If either id is empty, it is switched
		// again at once and nothing is sent.
		_status.showState(3);
		
		String strId = _objData.optString("id");
		// A missing "id" in either object makes optString return an empty string, so the check
		// below skips the request.
		String strItemId = _siteList.get(nSiteIndex).optString("id");
		if (!MobileUtil.isEmptyString(strId) && !MobileUtil.isEmptyString(strItemId)) {
			sourceContent.send(ProxyProtocol.videoSites(strId, strItemId), DataSource.URLRequestCachePolicyNetwork);
		} else {
			_status.showState(1);
		}
	}

	private void initVarietyView() {
		_gridview = (TWarpGridView) _layoutView.findViewById(R.id.gv_varietyDetail_eps);
		Button btnMore = (Button) _layoutView.findViewById(R.id.btn_varietyFooter_detail);
		
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_delegate != null) {
					_delegate.onEventVideoItem(IVideoItemDelegate.kDramaListItem, _objData, null);
				}
			}
		});
	}

	private void initTVEpisode() {
		// A new list is built for each load, so entries from an earlier site are replaced rather
		// than appended.
		_episodeList = new ArrayList<>();
		int nCount = sourceContent.dataContentList.length();
		try {
			for (int i = 0; i < nCount; i++) {
				// getJSONObject throws if an element is not an object; the catch then logs it, and
				// the grid is left without the new adapter.
				_episodeList.add(sourceContent.dataContentList.getJSONObject(i));
			}
			View.OnClickListener clickObj = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_delegate != null) {
						TVGridViewAdapter.TVGridViewHolder holder = (TVGridViewAdapter.TVGridViewHolder) v.getTag();
						// A tile with bExpand set sends kDramaListItem with no item; any other
						// tile sends kPlayItem with its own entry.
						if (!holder.bExpand) {
							_delegate.onEventVideoItem(IVideoItemDelegate.kPlayItem, _objData, holder.lObjItem);
						} else {
							_delegate.onEventVideoItem(IVideoItemDelegate.kDramaListItem, _objData, null);
						}
					}
				}
			};
			_gridViewAdapter = new TVGridViewAdapter(context, R.layout.tv_gridview_item_layout, _episodeList, clickObj, false, false);
			_gridview.setAdapter(_gridViewAdapter);
			_gridViewAdapter.notifyDataSetChanged();
			ViewGroup.LayoutParams params =_gridview.getLayoutParams();
			// A fixed 140 dp height, converted to pixels for the device density.
			params.height=MobileUtil.dpToPx(TV_FOOTER_HEIGHT);
			_gridview.setLayoutParams(params);
		}catch (Exception ex){
			SLog.e(ex.getMessage(),ex);
		}
		
	}

	private void initVarietyEpisode() {
		_episodeList = new ArrayList<>();
		int nCount = sourceContent.dataContentList.length();
		try {
			for (int i = 0; i < nCount; i++) {
				_episodeList.add(sourceContent.dataContentList.getJSONObject(i));
			}
			View.OnClickListener clickObj = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_delegate != null) {
						VarietyGridViewAdapater.VarGridViewHolder holder = (VarietyGridViewAdapater.VarGridViewHolder) v.getTag();
						// Same dispatch as the TV grid, using the variety holder's flag and entry.
						if (!holder.bExpand) {
							_delegate.onEventVideoItem(IVideoItemDelegate.kPlayItem, _objData, holder.lObjItem);
						} else {
							_delegate.onEventVideoItem(IVideoItemDelegate.kDramaListItem, _objData, null);
						}
					}
				}
			};
			_gVarAdapter = new VarietyGridViewAdapater(context, R.layout.variety_gridview_item_layout, _episodeList, clickObj, false, false);
			_gridview.setAdapter(_gVarAdapter);
			_gVarAdapter.notifyDataSetChanged();
			ViewGroup.LayoutParams params =_gridview.getLayoutParams();
			// The variety grid gets a fixed height of 250dp.
			params.height=MobileUtil.dpToPx(VARIETY_FOOTER_HEIGHT);
			_gridview.setLayoutParams(params);
		}catch (Exception ex){
			SLog.e(ex.getMessage(),ex);
		}
		
	}

	@Override
	public void OnDidFinishLoad(int nTag) {
		// The status changes for every category. Movies build no grid here; their play button
		// reads the loaded array when it is clicked.
		_status.showState(0);
		if(_nCate == DataDefine.CATE_TV || _nCate == DataDefine.CATE_ANIME || _nCate == DataDefine.CATE_WELFARE){
			initTVEpisode();
		}else if(_nCate == DataDefine.CATE_VARIETY){
			initVarietyEpisode();
		}
	}
	
	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		// A failure only changes the status, and the grid keeps any entries from an earlier load.
		_status.showState(1);
	}
	
	@Override
	public void onEventVideoItem(int nType, JSONObject videoData,
			JSONObject itemData) {
	}

	@Override
	public void onSiteItemChanged(int nSiteIndex, JSONObject itemData) {
		// A site change reloads the list for the same video from the newly chosen site.
		updateSite(nSiteIndex);
	}

	/**
	 * Heights in dp, converted with MobileUtil.dpToPx when they are applied to the grid.
	 */
	public static final int TV_FOOTER_HEIGHT = 140 ;
	public static final int VARIETY_FOOTER_HEIGHT = 250;
}
