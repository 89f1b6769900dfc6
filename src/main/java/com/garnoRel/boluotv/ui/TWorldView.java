/*
 * Draws one match card and reports taps on it, using one of two layouts chosen by whether the
 * match has a first score. A live match shows VS and a follow button. The button adds the match to
 * the user's follow history or removes it, and keeps the label and icon in step. A finished match
 * shows the score and a brief text instead. setData rebuilds the card when its data needs the
 * other layout, and the card needs data before it is touched, because a tap passes the data and
 * its id to the listener.
 */
package com.garnoRel.boluotv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnoRel.boluotv.R;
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

public class TWorldView extends RelativeLayout {

	/**
	 * Type codes that match TWorldDetailView: 1 for a match with no first score, 2 for a match
	 * with a score.
	 */
	public static final int kWC_LiveType = 1;
	public static final int kWC_LastType = 2;
	
	/**
	 * True while the current match is in the follow history; decides whether the button adds or
	 * cancels.
	 */
	private boolean _bFav = false;
	private TImageView _imgViewLeft,_imgViewRight;
	private TextView _txtLeftName,_txtRightName,_txtLastTime,_txtScore,_txtName,_txtDes;
	private Button _btnFav;
	private ImageView _imgFav;
	private OnCoverListener _cListener;
	private int _nType = kWC_LastType;
	private Context context;
	
	/**
	 * Null until setData runs; addFav does nothing while it is null.
	 */
	private JSONObject _objData = null;

	public interface OnCoverListener {
		/**
		 * Receives the card's data and its "id" read as an int, which org.json gives as 0 when the
		 * key is missing or not numeric.
		 */
		public void onCoverClick(JSONObject data,int nMatchId);
	}

	public TWorldView(Context context) {
		super(context);
		this.context = context;
	}

	public TWorldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TWorldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setOnCoverListener(OnCoverListener onCListener) {
		
		_cListener = onCListener;
	}

	/**
	 * _imgFav and _btnFav exist only in the live layout, and _txtDes only in the other one.
	 * setData picks the type again from firstScore and inflates the other layout when it differs.
	 */
	public void initView(int nType) {
		
		_nType = nType;
		
		if(_nType == kWC_LiveType){
			LayoutInflater.from(context).inflate(R.layout.world_live_layout,
					this, true);
			
			_imgFav = (ImageView)findViewById(R.id.iv_wc_fav);
			_btnFav = (Button)findViewById(R.id.btn_wc_fav);
			
			// The handler reads _bFav at tap time, so it follows the state that setData restores
			// from history.
			_btnFav.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(_bFav == false){
						addFav();
					}else{
						cancelFav();
					}
					
				}
			});
		}else{
			LayoutInflater.from(context).inflate(R.layout.world_view_layout,
					this, true);
		}
		
		// These ids are looked up in whichever layout was just inflated, so both layouts must
		// define them.
		_txtScore = (TextView) findViewById(R.id.tv_wc_score);
		_txtLeftName = (TextView)findViewById(R.id.tv_wc_left);
		_txtRightName = (TextView)findViewById(R.id.tv_wc_right);
		_txtLastTime = (TextView) findViewById(R.id.tv_wc_last_time);
		_txtName = (TextView) findViewById(R.id.tv_wc_name);
		_imgViewLeft = (TImageView) findViewById(R.id.tiv_wc_left);
		_imgViewRight = (TImageView) findViewById(R.id.tiv_wc_right);
        if(_nType != kWC_LiveType) {
            _txtDes = (TextView) findViewById(R.id.tv_wc_des);
        }
	}
	
	/**
	 * Saves the whole match object, switches the icon and label to the followed state, and names
	 * both teams in the reminder message.
	 */
	private void addFav(){
		if(_objData != null){
			_bFav = true;
			AppUtil.getInstance().userCenter.addWCFavHistory(_objData);
			_imgFav.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_concern_click));
			String strLeft = _objData.optString("firstName");
			String strRight = _objData.optString("secondName");
			
			_btnFav.setText("取消关注");
			
			Toast.makeText(getContext(), String.format("%s对%s的比赛将在赛前30分钟由系统提醒您观看哦～", strLeft,strRight), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Reverses addFav: clears the flag, removes the match from the follow history, and restores
	 * the default icon and label.
	 */
	private void cancelFav(){
		_bFav = false;
		
		AppUtil.getInstance().userCenter.cancelWCFavHistory(_objData);
		
		_imgFav.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_concern_default));
		
		_btnFav.setText("关注");
		
		Toast.makeText(getContext(), "取消关注成功", Toast.LENGTH_LONG).show();
	}
	/**
	 * Turns a yyyy-MM-dd HH:mm:ss time into month, day, hour and minute text. A value that cannot
	 * be parsed is logged and gives an empty string, which leaves the time label blank.
	 */
	private String StringToTime(String strTime){
		
		String strValue = "";
		
		try {
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
			Date playTime = fm.parse(strTime);
			SimpleDateFormat fmString = new SimpleDateFormat("MM月dd日 HH:mm",Locale.CHINA);
			strValue = fmString.format(playTime);
			
		} catch (ParseException e) {
			SLog.e(e.getMessage(), e);
		}
		return strValue;
	}

	public void setData(JSONObject objData) throws JSONException {
		
		_objData = objData;
		String strLeftScore = objData.optString("firstScore");
		// The type the current views were inflated for, kept so the comparison below can tell
		// whether the layout must change.
		int nLayoutType = _nType;
		if(MobileUtil.isEmptyString(strLeftScore) == true){
			_nType = kWC_LiveType;
		}else{
			_nType = kWC_LastType;
		}
		// a card built for the other type gets the layout its match needs
		if(_nType != nLayoutType){
			// Clearing first matters because inflate attaches to this view; without it both
			// layouts would sit side by side and lookups could find the old views.
			removeAllViews();
			initView(_nType);
		}
		
		if(_nType == kWC_LiveType){
			_txtScore.setText(" VS ");
			// Follow state is read from history on every call, so a reused card does not keep the
			// previous match's state.
			if(AppUtil.getInstance().userCenter.isWCFavHistory(_objData.optString("id"))){
				_bFav = true;
				_imgFav.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_concern_click));
				_btnFav.setText("取消关注");
			}else{
				_bFav = false;
				_imgFav.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_concern_default));
				_btnFav.setText("关注");
			}
		}else{
			String strRightScore = objData.optString("secondScore");
			if(MobileUtil.isEmptyString(strLeftScore) == true || MobileUtil.isEmptyString(strRightScore) == true){
				_txtScore.setText("暂无数据");
			}
			else{
				_txtScore.setText(strLeftScore +" — " + strRightScore);
			}
			// _txtDes exists only in this layout, and the type check above makes sure this layout
			// is the one inflated.
			_txtDes.setText(objData.optString("brief"));
		}
		_txtLeftName.setText(objData.optString("firstName"));
		_txtRightName.setText(objData.optString("secondName"));
		String strPlayTime = objData.optString("playTime");
		// A missing playTime becomes an empty string, which fails to parse and leaves the label
		// empty.
		_txtLastTime.setText(StringToTime(strPlayTime));
		_imgViewLeft.urlPath(objData.optString("firstUrl"));
		_imgViewRight.urlPath(objData.optString("secondUrl"));
		_txtName.setText(objData.optString("name"));
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true for every action keeps the gesture coming to this view after ACTION_DOWN,
		// so ACTION_UP arrives.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			break;

		case MotionEvent.ACTION_UP:

			// Any release counts as a click, including one that ends a drag.
			if (_cListener != null) {

				SLog.d("onTouchEvent");
				_cListener.onCoverClick(_objData, _objData.optInt("id"));
			}
			break;

		case MotionEvent.ACTION_MOVE:
			break;

		default:
			break;
		}

		return true;
	}
}
