/*
 * Renders one video tile: cover image, name, brief, an optional flat marker and a badge with the
 * score or update text. setLayoutParams keeps the image frame at a 93:133 width-to-height ratio. A
 * touch release reports the bound JSON to the listener. smallCover and titileCenter must be set
 * before setData, which reads them to pick what to show.
 */
package com.garnoRel.boluotv.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.datasource.DataDefine;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;
import com.garnoRel.boluotv.view.TImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class TVideoCover extends LinearLayout {

	private OnCoverListener _cListener;
	private FrameLayout _fLayout;
	private ImageView _imgFlat;
	private TImageView _imgView;
	private TextView _txtUpdate;
	private TextView _txtName;
	private TextView _txtDes;
	private JSONObject _objData;
	
	private Context context;
	
	// 默认宽高
	public final static int DefaultWidth = 93;
	public final static int DefaultHeight = 133;
	
	public boolean smallCover = false;
	public boolean titileCenter = false;
	
	public interface OnCoverListener {
		void onCoverClick(JSONObject objData);
	}

	public TVideoCover(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TVideoCover(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public TVideoCover(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public void setOnCoverListener(OnCoverListener onCListener) {
		_cListener = onCListener;
	}

	// 初始化界面
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.video_cover_layout, this,
				true);

		_fLayout = (FrameLayout) findViewById(R.id.fl_videoCoverImage);
		_txtName = (TextView) findViewById(R.id.tv_videoCover_name);
		_txtDes = (TextView) findViewById(R.id.tv_videoCover_des);
		_txtUpdate = (TextView) findViewById(R.id.tv_videoCover_update);

		_imgView = (TImageView) findViewById(R.id.iv_videoCover_img);
		_imgFlat = (ImageView) findViewById(R.id.iv_videoCover_flat);
		
		_imgView.setDefaultImage(R.drawable.bg_cover);
		_txtUpdate.setBackgroundColor(Color.argb(127, 0, 0, 0));
	}

	// 按宽度调整封面高度
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);

		// Expects params.width to be a pixel size. A 186dp width gives 186*133/93 = 266dp of
		// height, with integer division rounding down.
		int wDP = MobileUtil.pxToDp(params.width);
		int hDP = (wDP * DefaultHeight) / DefaultWidth;

		// The cover frame is assumed to sit inside a LinearLayout, as the cast requires.
		LinearLayout.LayoutParams pLayout = (LinearLayout.LayoutParams) _fLayout.getLayoutParams();
		pLayout.height = MobileUtil.dpToPx(hDP);
		_fLayout.setLayoutParams(pLayout);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every ACTION_UP counts as a click, with no check for movement. Returning true for all
		// events keeps the later events of the gesture coming to this view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP: {
			if(null != _cListener){
				SLog.d("onTouchEvent");
				_cListener.onCoverClick(_objData);
			}
		}
			break;
		}

		return true;
	}

	// 设置数据
	public void setData(JSONObject objData) throws JSONException {
		_objData = objData;
		
		if(smallCover){
			_txtDes.setVisibility(View.GONE);
		}
		
		// The image view is reset before the optional new cover, so a tile without "cover" does
		// not call urlPath.
		_imgView.cancel();
		if (objData.has("cover")) {
			_imgView.urlPath(objData.getString("cover"));
		}

		// optInt gives 0 for a missing "type", so only type 1 shows the flat marker.
		int nType = _objData.optInt("type");
		if (nType == 1) {
			_imgFlat.setVisibility(View.VISIBLE);
		}else{
			_imgFlat.setVisibility(View.GONE);
		}
		
		if (objData.has("name")) {
			if(titileCenter){
				_txtName.setGravity(Gravity.CENTER);
			}
			_txtName.setText(objData.getString("name"));
		}

		// A present but empty brief shows "暂无简介"; a missing brief clears the text.
		if (objData.has("brief")) {
			String strDes = objData.optString("brief");
			if (MobileUtil.isEmptyString(strDes)) {
				strDes = "暂无简介";
			}
			_txtDes.setText(strDes);
		}else{
			_txtDes.setText("");
		}

		_txtUpdate.setText("");
		
		// The badge starts hidden and empty; only the branches below show it again.
		_txtUpdate.setVisibility(View.GONE);
		// Tiles with a centered title never show the badge.
		if(!titileCenter){
			if (objData.has("cateId")) {
				// For movies, a rating of 72 shows "7.2分", and a rating of 0 or less hides the
				// badge. A missing rating leaves "暂无评分" visible.
				if (objData.getInt("cateId") == DataDefine.CATE_MOVIES) {
					_txtUpdate.setVisibility(View.VISIBLE);
					_txtUpdate.setText("暂无评分");
					if (objData.has("rating")) {
						int nScore = objData.optInt("rating");
						if (nScore > 0) {
							float fScore = nScore / 10f;
							_txtUpdate.setText(String.format("%.1f分", fScore));
						} else {
							_txtUpdate.setVisibility(View.GONE);
						}
					}
				}else if (!smallCover && objData.has("update")) {
					String strUpdate = objData.getString("update");
					if (MobileUtil.isEmptyString(strUpdate)) {
						_txtUpdate.setVisibility(View.GONE);
					} else {
						_txtUpdate.setText(strUpdate);
						_txtUpdate.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
