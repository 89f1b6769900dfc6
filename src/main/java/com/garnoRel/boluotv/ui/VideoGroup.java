/*
 * Lays out video covers in rows of up to three, widening each cover beyond a base width by a share
 * of the screen width. The covers are created once, by whichever runs first: setVideoGroupData
 * makes six covers in two rows, and setDataToList makes three in one row. Every later call refills
 * those same covers and hides the ones without data. The listener and smallCover must be set
 * before that first fill, because they are copied into each cover only when it is created.
 */
package com.garnoRel.boluotv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class VideoGroup.
 */
public class VideoGroup extends RelativeLayout {

	/**
	 * Covers per row; also the step between rows in setDataToList.
	 */
	private static final int MAX_COL_COUNT = 3;
	/**
	 * Left margin, in dp, before each cover.
	 */
	private static final int ITEM_MARGE = 15;

	private TVideoCover.OnCoverListener _cListener;
	private JSONArray _groupObj;
	private ArrayList<TVideoCover> _listView = new ArrayList<TVideoCover>();
	private RelativeLayout _contentLayout;
	
	private int _coverWidth = TVideoCover.DefaultWidth;
	private int _coverHeight = TVideoCover.DefaultHeight;
	private List<JSONObject> _listObject = null;
	/**
	 * When set, first-row covers get a top margin too.
	 */
	public boolean singleRow = false;
	public boolean smallCover = false;
	public boolean titileCenter = false;
	
	private Context context;

	/**
	 * Instantiates a new video group.
	 * 
	 * @param context
	 *            the context
	 */
	public VideoGroup(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Instantiates a new video group.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public VideoGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Instantiates a new video group.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public VideoGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {

		LayoutInflater.from(context).inflate(R.layout.video_group_layout, this,
				true);
		_contentLayout = (RelativeLayout) findViewById(R.id.rl_videogroup_content);
		parseDisplayMetrics();
	}
	
	/**
	 * Shares the screen width beyond a fixed 339dp among the three columns. A 360dp screen gives
	 * (360 - 339) / 3 = 7, so each cover is 7dp wider than the default. Integer division drops the
	 * remainder, and a screen narrower than 339dp makes the share negative.
	 */
	private void parseDisplayMetrics() {
		
		DisplayMetrics metr = MobileUtil.getDeviceDisplayMetrics();
		final int itemWidth = 339;
		int wDP = MobileUtil.pxToDp(metr.widthPixels);
		int cWidth = (wDP - itemWidth) / MAX_COL_COUNT;
		_coverWidth += cWidth;
	}

	/**
	 * Sets the listener.
	 * 
	 * @param clickObj
	 *            the new listener
	 */
	public void setListener(TVideoCover.OnCoverListener clickObj) {

		_cListener = clickObj;
	}

	/**
	 * 生成cover
	 * 
	 * @param nSize
	 *            显示的数量
	 */
	private void initCover(int nSize , int nIndex) {

		final int MAX_ITEM = nSize;
		final int sBaseId = 1000;

		// Returns at once if covers already exist, so a later call with another size keeps the
		// first count.
		if (_listView.size() != 0) {
			return;
		}

		int nForwardId = -1;

		for (int i = 0; i < MAX_ITEM; i++) {

			RelativeLayout.LayoutParams pLayout = new RelativeLayout.LayoutParams(
					MobileUtil.dpToPx(_coverWidth), LayoutParams.WRAP_CONTENT);
			pLayout.leftMargin = MobileUtil.dpToPx(ITEM_MARGE);

			if (nForwardId != -1) {
				// Each cover is placed right of the previous one by id; ids start at 1000 and give
				// each cover a unique id for RelativeLayout rules.
				pLayout.addRule(RelativeLayout.RIGHT_OF, nForwardId);
			}

			nForwardId = sBaseId + i;
			TVideoCover coverView = new TVideoCover(context);

			coverView.setId(nForwardId);

			// After the third cover the chain resets, so the fourth cover starts a new row at the
			// left instead of continuing right of the third.
			if (i==2) {
				nForwardId = -1;
			}

			// Trace for six covers: 1000 sits at the left, 1001 right of 1000, 1002 right of 1001.
			// Then 1003 sits at the left below 1000, 1004 right of 1003 and 1005 right of 1004,
			// both also below 1000.
			if (i >= MAX_COL_COUNT) {
				pLayout.topMargin = MobileUtil.dpToPx(10);
				pLayout.addRule(RelativeLayout.BELOW, sBaseId + nIndex);
			} else {
				if (singleRow) {
					pLayout.topMargin = MobileUtil.dpToPx(10);
				}
			}

			// Copied only here, so changing smallCover later has no effect on existing covers.
			coverView.smallCover = smallCover;
			coverView.setLayoutParams(pLayout);
			coverView.setOnCoverListener(_cListener);

			_contentLayout.addView(coverView);

			_listView.add(coverView);
		}

	}

	/**
	 * 同步影片分类
	 * 
	 * @param objData
	 *            影片列表
	 * @throws JSONException
	 *             解析错误
	 */
	public void setVideoGroupData(JSONArray objData) throws JSONException {

		_groupObj = objData;

		// Creates six covers if this is the first fill; JSON errors reach the caller, unlike in
		// setDataToList.
		initCover(6 ,0);

		for (int i = 0; i < _listView.size(); i++) {

			TVideoCover coverView = _listView.get(i);

			coverView.setVisibility(View.VISIBLE);

			if (i < _groupObj.length()) {

				JSONObject jObj = _groupObj.getJSONObject(i);
				coverView.setData(jObj);
			} else {
				coverView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the data to list.
	 *
	 * @param list
	 *            the list
	 * @param nRow
	 *            the row index
	 */
	public void setDataToList(List<JSONObject> list,int nRow) {

		_listObject = list;

		initCover(MAX_COL_COUNT , 0);

		// Row n starts at list index n * 3, so with three covers row 2 shows items 6, 7 and 8.
		int nIndex = nRow * MAX_COL_COUNT;
		try {
			for (int i = 0; i < _listView.size(); i++) {

				TVideoCover coverView = _listView.get(i);
				
				// Unlike smallCover, titileCenter is copied on every fill.
				coverView.titileCenter = titileCenter;

				coverView.setVisibility(View.VISIBLE);

				if (i + nIndex < _listObject.size()) {

					JSONObject jObj = _listObject.get(i + nIndex);
					coverView.setData(jObj);
				} else {
					coverView.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			SLog.e(e.getMessage(), e);
		}
	}
}
