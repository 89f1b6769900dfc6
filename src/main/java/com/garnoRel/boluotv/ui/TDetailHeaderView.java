/*
 * Builds the header of a video detail screen from one JSON object: a cover image, an info block
 * chosen by "cateId", and a collapsible list of playback sources. setData parses the "content"
 * string into siteList when expandContent is true. While _layoutView is null it inflates the
 * layouts through builderHeader and wires views through initView. It then refills the info block.
 * The source button and each list row both call expandSite to show or hide the list; a row tap
 * also swaps the source icon through selectSite and reports the index to the delegate.
 * expandContent must be set before the first setData, because initView reads it.
 */
package com.garnoRel.boluotv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.adapter.TSiteListAdapter;
import com.garnoRel.boluotv.datasource.DataDefine;
import com.garnoRel.boluotv.datasource.IVideoItemDelegate;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;
import com.garnoRel.boluotv.view.TImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TDetailHeaderView extends RelativeLayout {

	/**
	 * Info block inflated by builderHeader. Its null value is the flag setData uses to decide
	 * whether the header still has to be built.
	 */
	private View _layoutView = null;
	private IVideoItemDelegate _delegate = null;
	private ListView _listSite = null;
	private TSiteListAdapter _listAdapter;
	private ImageView _imgTriangle;
	private JSONObject _objData;
	public Button btnBrief;
	// 播放源列表
	public List<JSONObject> siteList;
	// 当前播放源
	public int currentSiteIndex = 0;
	// site button
	public ImageButton siteButton = null;
	// 是否需要展开播放源列表
	public boolean expandContent = true;

	private Context context;

	public TDetailHeaderView(Context context) {
		super(context);
		this.context = context;
	}

	public TDetailHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	// 委托
	public void setOnVideoItemDelegate(IVideoItemDelegate delegate) {
		_delegate = delegate;
	}

	// 设置数据
	public void setData(JSONObject objData) {
		_objData = objData;
		try {
			// 提取播放源列表
			if (expandContent) {
				// getString throws when "content" is missing, which jumps to the catch and skips
				// building the header for this call.
				String strSite = objData.getString("content");
				if (!MobileUtil.isEmptyString(strSite)) {
					// "content" holds a JSON array stored as text, so it is parsed a second time.
					// Each call replaces siteList with a new list.
					JSONArray listSite = new JSONArray(strSite);
					siteList = new ArrayList<JSONObject>();
					for (int i = 0; i < listSite.length(); i++) {
						JSONObject itemData = listSite.getJSONObject(i);
						siteList.add(itemData);
					}
				}
			}

			int nCate = objData.getInt("cateId");
			// 头部
			if (_layoutView == null) {
				builderHeader(nCate);
				initView();
			}

			// 内容
			switch (nCate) {
			case DataDefine.CATE_MOVIES: {
				initMovieView();
			}
				break;
			case DataDefine.CATE_TV:
			case DataDefine.CATE_ANIME:
			case DataDefine.CATE_WELFARE: {
				initTVView();
			}
				break;
			case DataDefine.CATE_VARIETY: {
				initVarietyView();
			}
				break;
			}

		} catch (JSONException err) {
			SLog.e(err.getMessage(), err);
		}
		// Set outside the try, so a JSON error still wires the button if initView ran earlier.
		// siteButton stays null until initView has run.
		if (expandContent && siteButton != null) {
			siteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					expandSite();

				}
			});
		}

	}

	// 创建头部
	public void builderHeader(int nCate) {
		// 获取参照布局
		LayoutInflater.from(context).inflate(R.layout.detail_header_layout, this, true);

		int nRes = 0;
		switch (nCate) {
		case DataDefine.CATE_MOVIES:
			nRes = R.layout.movie_detail_header;
			break;
		case DataDefine.CATE_TV:
		case DataDefine.CATE_ANIME:
		case DataDefine.CATE_WELFARE:
			nRes = R.layout.tv_detail_header;
			break;
		case DataDefine.CATE_VARIETY:
			nRes = R.layout.variety_detail_header;
			break;
		}

		// Another cateId has no info block: the header shows only the cover and the sources.
		if (nRes == 0) {
			return;
		}
		// 初始化参照布局
		_layoutView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(nRes, null);
		// Places the info block to the right of the cover, aligned to its top and raised by 5dp.
		LayoutParams pLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pLayout.addRule(RelativeLayout.RIGHT_OF, R.id.tiv_detailCover);
		pLayout.addRule(RelativeLayout.ALIGN_TOP, R.id.tiv_detailCover);
		pLayout.topMargin = MobileUtil.dpToPx(-5);
		_layoutView.setLayoutParams(pLayout);

		// This container comes from detail_header_layout, inflated at the start of this method.
		RelativeLayout contentlayout = (RelativeLayout) findViewById(R.id.rl_detailHeader_content);
		contentlayout.addView(_layoutView);
	}

	/**
	 * Shows only the first element's "name". For example, actors [{"name":"A"},{"name":"B"}] gives
	 * "A", and an empty array gives the empty-data text.
	 */
	private String listToString(JSONArray listData) throws JSONException {
		if (listData.length() == 0) {
			return MobileUtil.getString(R.string.tv_empty_data);
		} else {
			return listData.getJSONObject(0).getString("name");
		}
	}

	// 解析数据
	private String parseData(JSONObject jData, String strName, boolean bArray) throws JSONException {
		// Starts from the empty-data text, which is returned when the key is absent. When bArray
		// is true the value must be an array, or getJSONArray throws. Otherwise a value that reads
		// as the text "null" is also shown as the empty-data text.
		String strTxt;
		strTxt = MobileUtil.getString(R.string.tv_empty_data);
		if (jData.has(strName)) {
			// 数组
			if (bArray) {				
				strTxt = listToString(jData.getJSONArray(strName));
			} else {
				strTxt = jData.getString(strName);
				if (strTxt.compareTo("null") == 0) {
					strTxt = MobileUtil.getString(R.string.tv_empty_data);
				}
			}
		}
		return strTxt;
	}

	// 初始化头部视图及播放源列表
	private void initView() throws JSONException {

		// 详细点击按钮
		btnBrief = (Button) findViewById(R.id.btn_movieHeader_detail);

		// getString throws if "cover" is missing, which aborts the rest of setData's try block.
		TImageView imgView = (TImageView) findViewById(R.id.tiv_detailCover);
		imgView.urlPath(_objData.getString("cover"));
		_imgTriangle = (ImageView) findViewById(R.id.btn_movieHeader_triangle_bottom);

		siteButton = (ImageButton) findViewById(R.id.btn_movieHeader_source);
		
		// Without expanded content, the brief button, description, source label, source icon and
		// both triangles are hidden, leaving the cover and the info block.
		if (!expandContent) {
			btnBrief.setVisibility(View.GONE);
			_imgTriangle.setVisibility(View.GONE);
			
			TextView txtDes = (TextView) findViewById(R.id.tv_movieHeader_des);
			txtDes.setVisibility(View.GONE);
			TextView txtSource = (TextView) findViewById(R.id.tv_movieHeader_source);
			txtSource.setVisibility(View.GONE);
			siteButton.setVisibility(View.GONE);
			
			ImageView tImg = (ImageView)findViewById(R.id.btn_movieHeader_triangle);
			tImg.setVisibility(View.GONE);
			
		} else {
			// selectSite checks siteList itself, so calling it before the null check below is
			// harmless. siteButton was assigned just above, as selectSite requires.
			selectSite(currentSiteIndex);

			if (siteList != null) {

				_listSite = (ListView) findViewById(R.id.lv_detailSiteList);

				_listAdapter = new TSiteListAdapter(context, R.layout.site_list_item_layout, siteList);
				_listSite.setAdapter(_listAdapter);
				_listAdapter.notifyDataSetChanged();
				// Sizes the list to hold every row, so it does not scroll on its own inside the
				// header.
				setListViewHeight(_listSite);

				// 下拉列表点击消息
				_listSite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// Only rows tagged with the adapter's view holder react. The index comes
						// from holder.position rather than the position argument.
						if ((arg1.getTag() != null) && (arg1.getTag() instanceof TSiteListAdapter.TSiteListViewHolder)) {
							TSiteListAdapter.TSiteListViewHolder holder = (TSiteListAdapter.TSiteListViewHolder) arg1.getTag();

							JSONObject objData = siteList.get(holder.position);
							// 选中播放源
							selectSite(holder.position);
							if (null != _delegate) {
								_delegate.onSiteItemChanged(holder.position, objData);
							}
							// Collapses the list again once a source is chosen.
							expandSite();
						}
					}
				});
			}
		}
	}

	private void initMovieView() throws JSONException {
		TextView txtScore = (TextView) _layoutView.findViewById(R.id.tv_movieHeader_score);

		// "rating" is stored in tenths: 85 gives 8.5 and shows "评分: 8.5分". A value of 0 or less
		// shows the no-rating text. A missing key throws.
		int nScore = _objData.getInt("rating");
		if (nScore > 0) {
			float fScore = nScore / 10f;
			txtScore.setText(String.format("评分: %.1f分", fScore));
		} else {
			txtScore.setText("暂无评分");
		}

		TextView txtType = (TextView) _layoutView.findViewById(R.id.tv_movieHeader_type);
		String strTxt = "类型: " + parseData(_objData, "kinds", true);
		txtType.setText(strTxt);

		TextView txtStarring = (TextView) _layoutView.findViewById(R.id.tv_movieHeader_Starring);
		strTxt = "主演: " + parseData(_objData, "actors", true);
		txtStarring.setText(strTxt);

		TextView txtYear = (TextView) _layoutView.findViewById(R.id.tv_movieHeader_year);
		strTxt = "年份: " + parseData(_objData, "year", false);
		txtYear.setText(strTxt);

		TextView txtLoc = (TextView) _layoutView.findViewById(R.id.tv_movieHeader_loc);
		strTxt = "地区: " + parseData(_objData, "districts", true);
		txtLoc.setText(strTxt);

		TextView txtNum = (TextView) _layoutView.findViewById(R.id.tv_movieHeader_playnum);
		strTxt = "播放次数: " + parseData(_objData, "playNum", false);
		txtNum.setText(strTxt);

	}

	// 设置listview 高度
	private void setListViewHeight(ListView listView) {
		// Builds each row with no recycled view and measures it with spec 0 (unspecified), so each
		// row takes its natural height. It then adds a divider between rows: three 60px rows with
		// 1px dividers give 60*3 + 1*2 = 182. Math.max keeps an empty list at 0 dividers.
		int totalHeight = 0;
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0, len = adapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(listView.getCount() - 1, 0));
		listView.setLayoutParams(params);
	}

	/**
	 * nIndex must index siteList. A null or empty list leaves the icon unchanged.
	 */
	private void selectSite(int nIndex) {
		if (siteList != null) {
			if (siteList.size() > 0) {
				JSONObject objData = siteList.get(nIndex);

				// optInt gives 0 for a missing "id", which maps to the source_0 icon.
				siteButton.setImageResource(siteToResId(objData.optInt("id")));

			}
		}
	}

	// 播放源转id
	private int siteToResId(int nId) {
		// Looks up the drawable field "source_<id>" by reflection on R.drawable; for example, id 3
		// reads source_3. Any lookup failure keeps source_0. The field is static, so the object
		// passed to getInt is ignored.
		int nResId;
		nResId = R.drawable.source_0;
		if (nId != 0) {
			try {
				Field f = R.drawable.class.getDeclaredField(String.format("source_%d", nId));
				nResId = f.getInt(R.drawable.class);
			} catch (Exception e) {

			}
		}

		return nResId;
	}

	// 电视剧信息
	private void initTVView() throws JSONException {
		// The update text is shown bare, with no label.
		TextView txtUpdate = (TextView) _layoutView.findViewById(R.id.tv_movieHeader_update);
		String strTxt = parseData(_objData, "update", false);
		txtUpdate.setText(strTxt);

		TextView txtDirector = (TextView) _layoutView.findViewById(R.id.tv_movieHeader_Director);
		strTxt = "导演: " + parseData(_objData, "director", false);
		txtDirector.setText(strTxt);

		TextView txtStarring = (TextView) _layoutView.findViewById(R.id.tv_movieHeader_Starring);
		strTxt = "主演: " + parseData(_objData, "actors", true);
		txtStarring.setText(strTxt);

		TextView txtNum = (TextView) _layoutView.findViewById(R.id.tv_movieHeader_playnum);
		strTxt = "播放次数: " + parseData(_objData, "playNum", false);
		txtNum.setText(strTxt);
	}

	// 综艺节目信息
	private void initVarietyView() throws JSONException {
		// Uses the variety layout's own view ids, which differ from those of the movie and TV
		// blocks.
		TextView txtUpdate = (TextView) _layoutView.findViewById(R.id.tv_varietyHeader_update);
		String strTxt = parseData(_objData, "update", false);
		txtUpdate.setText(strTxt);

		TextView txtLoc = (TextView) _layoutView.findViewById(R.id.tv_varietyHeader_loc);
		strTxt = "地区: " + parseData(_objData, "districts", true);
		txtLoc.setText(strTxt);

		TextView txtNum = (TextView) _layoutView.findViewById(R.id.tv_varietyHeader_playnum);
		strTxt = "播放次数: " + parseData(_objData, "playNum", false);
		txtNum.setText(strTxt);
	}


	/**
	 * Shows or hides the list and the bottom triangle together. It does nothing when no list was
	 * built, either because there were no sources or because expandContent was false.
	 */
	public void expandSite() {
		if (_listSite != null) {
			if (_listSite.getVisibility() == View.GONE) {
				_listSite.setVisibility(View.VISIBLE);
				_imgTriangle.setVisibility(View.VISIBLE);
			} else {
				_listSite.setVisibility(View.GONE);
				_imgTriangle.setVisibility(View.GONE);
			}
		}
	}
}
