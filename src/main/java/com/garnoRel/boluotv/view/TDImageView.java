/*
 * Combines a cover image loaded by address with a state icon and caption. setData sets all three,
 * while updateState changes only the icon and text, so progress updates need not touch the cover.
 */
package com.garnoRel.boluotv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.download.TLoaderInfo;

/**
 * Cover of a download row, with the state's icon and text over it.
 */
public class TDImageView extends RelativeLayout {
	private TImageView _imgCover;
	private ImageView _imgState;
	private TextView _txtState;

	public TDImageView(Context context) {
		super(context);
		initView();
	}

	public TDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TDImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.td_imageview, this, true);
		_imgCover = (TImageView) findViewById(R.id.tiv_load_dimg);
		_imgState = (ImageView) findViewById(R.id.iv_dLoad_state);
		_txtState = (TextView) findViewById(R.id.tv_dload_des);
		// Set once here, before any cover address is given.
		_imgCover.setDefaultImage(R.drawable.bg_cover);
	}

	public void setData(String strCover, int nState, String strState) {
		_imgCover.urlPath(strCover);
		updateState(nState, strState);
	}

	/**
	 * nState is a TLoaderInfo download state. A finished item shows no icon.
	 */
	public void updateState(int nState, String strState) {
		// Any state not matched below keeps 0, which hides the icon.
		int nRes = 0;
		switch (nState) {
		case TLoaderInfo.dsError:
			nRes = R.drawable.dl_loaderror;
			break;
		case TLoaderInfo.dsLoading:
		// Linking and loading share the download icon.
		case TLoaderInfo.dsLink:
			nRes = R.drawable.dl_download;
			break;
		case TLoaderInfo.dsWait:
			nRes = R.drawable.dl_wait;
			break;
		case TLoaderInfo.dsPause:
			nRes = R.drawable.dl_pause;
			break;
		}
		if (nRes == 0) {
			_imgState.setVisibility(View.GONE);
		} else {
			_imgState.setImageResource(nRes);
			_imgState.setVisibility(View.VISIBLE);
		}
		// The text is always set, even when the icon is hidden.
		_txtState.setText(strState);
	}
}
