/*
 * Shows one match in detail, with two team crests, names and support counts around a score or VS
 * label, and lets the user back one side once. initView must run before setData, and setData must
 * run before a side is tapped, because the tap handlers read the stored match id. A tap sends a
 * support request through a DataSource that is created on first use and calls back into this view.
 * On success the chosen side is saved in the user's support history and marked on screen; on
 * failure only a message appears.
 */
package com.garnoRel.boluotv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.datasource.DataSource;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;
import com.garnoRel.boluotv.view.TImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TWorldDetailView extends RelativeLayout implements DataSourceDelegate {

	/**
	 * Side keys sent as the strType argument of ProxyProtocol.supportWC; each is paired in
	 * initView with the protocol tag for the same side.
	 */
	public static final String kLeftSelected = "first";
	public static final String kRightSelected = "second";
	/**
	 * Live means the match has no first score yet and last means it has one; setData overwrites
	 * whatever type initView was given.
	 */
	public static final int kWC_LiveType = 1;
	public static final int kWC_LastType = 2;

	private TImageView _imgViewLeft,_imgViewRight;
	private TextView _txtLeftName,_txtRightName,_txtLeftLike,_txtRightLike,_txtScore,_txtName,_txtDes;;
	private ImageView _imgSuppertLeft,_imgSuppertRight;
	public interface OnItemCoverListener {
		public void onCoverClick(JSONObject data);
	}

	private int _nType = kWC_LastType;
	private OnItemCoverListener _cListener = null;
	private DataSource _source = null;
	private JSONObject _videoData;
	/**
	 * Side already backed for the current match, held as a protocol tag; -1 means none, and
	 * SupportCompetition sends a request only in that state.
	 */
	private int _nSupported = -1;
	private Context context;

	public TWorldDetailView(Context context) {
		super(context);
		this.context = context;
	}

	public TWorldDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TWorldDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setOnItemCoverListener(OnItemCoverListener onCListener) {

		_cListener = onCListener;
	}

	public void initView(int nType) {

		_nType = nType;
		// Inflating into this view with attach set to true makes the layout's children reachable
		// by the findViewById calls below.
		LayoutInflater.from(context).inflate(
				R.layout.wc_detail_view_layout, this, true);

		_txtScore = (TextView) findViewById(R.id.tv_wc_score);
		_txtLeftName = (TextView)findViewById(R.id.tv_wc_detail_left);
		_txtRightName = (TextView)findViewById(R.id.tv_wc_detail_right);

		_txtName = (TextView) findViewById(R.id.tv_wc_name);
		_imgViewLeft = (TImageView) findViewById(R.id.tiv_wc_detail_left);
		_imgViewRight = (TImageView) findViewById(R.id.tiv_wc_detail_right);
		_txtLeftLike = (TextView)findViewById(R.id.tv_wcdetail_left);
		_txtRightLike = (TextView)findViewById(R.id.tv_wcdetail_right);
		_txtDes = (TextView)findViewById(R.id.tv_wc_center_des);
		_imgSuppertLeft = (ImageView)findViewById(R.id.iv_wc_suppert_left);
		_imgSuppertRight = (ImageView)findViewById(R.id.iv_wc_suppert_right);

        LinearLayout leftLayout =(LinearLayout)findViewById(R.id.ll_wc_detail_left);
        // The string key and the protocol tag travel together: the key names the side to the
        // server, and the tag comes back in OnDidFinishLoad to choose which marker to show.
        leftLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SupportCompetition(kLeftSelected,ProxyProtocol.URLRequestSuppertLeft);

            }
        });
        LinearLayout rightLayout = (LinearLayout)findViewById(R.id.ll_wc_detail_right);
        rightLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SupportCompetition(kRightSelected,ProxyProtocol.URLRequestSuppertRight);

            }
        });
	}

	private String StringToTime(String strTime) {

		String strValue = "";

		try {
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			Date playTime = fm.parse(strTime);
			SimpleDateFormat fmString = new SimpleDateFormat("MM月dd日 HH:mm",
					Locale.CHINA);
			strValue = fmString.format(playTime);

		} catch (ParseException e) {
			SLog.e(e.getMessage(), e);
		}
		return strValue;
	}

	public void setData(JSONObject objData) throws JSONException {

		_videoData = objData;
		// Read from the stored history on each call, so a view given another match shows that
		// match's earlier vote, or -1 if there is none.
		_nSupported = AppUtil.getInstance().userCenter.isSupportHistory(_videoData.optString("id"));

		String strLeftScore = objData.optString("firstScore");
		// An empty or missing firstScore marks the match as live; optString returns an empty
		// string for a missing key.
		if (MobileUtil.isEmptyString(strLeftScore) == true) {
			_nType = kWC_LiveType;
		} else {
			_nType = kWC_LastType;
		}

		if (_nType == kWC_LiveType) {
			_txtScore.setText(" VS ");
			_txtDes.setText("请选择支持的球队");
			_txtDes.setVisibility(VISIBLE);
		} else {
			String strRightScore = objData.optString("secondScore");
			if (MobileUtil.isEmptyString(strLeftScore) == true
					|| MobileUtil.isEmptyString(strRightScore) == true) {
				_txtScore.setText("暂无数据");
			} else {
				// For example, firstScore 2 and secondScore 1 show as "2 — 1".
				_txtScore.setText(strLeftScore
						+ " — " + strRightScore);
			}
			_txtDes.setText("请选择支持的球队");
			_txtDes.setVisibility(VISIBLE);
		}
		_txtLeftName.setText(objData.optString("firstName"));
		_txtRightName.setText(objData.optString("secondName"));
		_imgViewLeft.urlPath(objData.optString("firstUrl"));
		_imgViewRight.urlPath(objData.optString("secondUrl"));
		_txtName.setText(objData.optString("name"));

		// Counts are shown as raw strings with a suffix, so a missing count shows only the suffix.
		_txtLeftLike.setText(objData.optString("firstSupport")+"人");
		_txtRightLike.setText(objData.optString("secondSupport")+"人");

		// Only the matching marker is made visible; -1 or any other tag leaves both markers as the
		// layout set them.
		if(_nSupported == ProxyProtocol.URLRequestSuppertLeft){
			_imgSuppertLeft.setVisibility(VISIBLE);
		}else if(_nSupported == ProxyProtocol.URLRequestSuppertRight){
			_imgSuppertRight.setVisibility(VISIBLE);
		}
	}

	/**
	 * Refuses a second vote once _nSupported holds a side, whether that side came from history or
	 * from an earlier success in this view.
	 */
	public  void SupportCompetition(String strType,int nTag){
		if(_nSupported != -1){
			Toast.makeText(getContext(), "不可重复支持", Toast.LENGTH_LONG).show();
			return;
		}

		if(_source == null){
			// Created on the first vote and kept, so later votes reuse one source that reports
			// back to this view.
			_source = new DataSource(this);
		}
		// Set on every vote, so a retry after a failure reports the side tapped this time.
		_source.tag = nTag;

		// The match id is sent here as an int, while the history entry stores the string form of
		// the same key.
		_source.send(ProxyProtocol.supportWC(_videoData.optInt("id"),strType), DataSource.URLRequestCachePolicyNetwork);
	}

	@Override
	public void OnDidFinishLoad(int nTag) {
		// Storing the returned tag blocks further votes from this view for this match.
		_nSupported = nTag;
		// Any tag other than the left one is treated as the right side.
		if (nTag == ProxyProtocol.URLRequestSuppertLeft) {
			_imgSuppertLeft.setVisibility(VISIBLE);
			_imgSuppertRight.setVisibility(GONE);
		} else {
			_imgSuppertLeft.setVisibility(GONE);
			_imgSuppertRight.setVisibility(VISIBLE);
		}

		try {

			// The history entry pairs the match id string with the side tag.
			JSONObject objData = new JSONObject();
			objData.put("id", _videoData.optString("id"));
			objData.put("supportState", nTag);
			AppUtil.getInstance().userCenter.addSupportHistory(objData);
		}catch (Exception e){
			SLog.e(e.getMessage(), e);
		}
		Toast.makeText(getContext(), "操作成功", Toast.LENGTH_LONG).show();

	}

	@Override
	public void OnDidFailLoad(int nTag, final String msg, int httpReturnCode) {

		// _nSupported stays -1 here, so the user may tap again to retry.
		Toast.makeText(getContext(), "操作失败", Toast.LENGTH_LONG).show();
	}

}
