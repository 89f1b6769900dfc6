package com.garnoRel.boluotv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garnoRel.boluotv.network.HttpDataResponse;
import com.garnoRel.boluotv.network.HttpInfo;
import com.garnoRel.boluotv.network.ImageRequestPool;
import com.garnoRel.boluotv.util.MobileUtil;

import org.json.JSONException;

/**
 * Image view that loads its picture by URL through ImageRequestPool, which answers from URLCache
 * when it can. The default image shows until the picture arrives.
 */
public class TImageView extends ImageView {
	private String _strUrl = null;
	private int _nDefaultRes = 0;

	public TImageView(Context context) {
		super(context);
	}

	public TImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDefaultImage(int nRes) {
		_nDefaultRes = nRes;
		setImageResource(nRes);
	}

	/**
	 * A new URL replaces the one still loading: its answer is dropped when it arrives.
	 */
	public void urlPath(String strUrl) {
		cancel();
		if (MobileUtil.isEmptyString(strUrl)) {
			return;
		}
		_strUrl = strUrl;
		ImageRequestPool.getInstance().addTask(new HttpInfo(strUrl, "", new ImageResponse(strUrl)));
	}

	public void cancel() {
		if (_strUrl != null) {
			ImageRequestPool.getInstance().cancelTask(_strUrl);
			_strUrl = null;
		}
		if (_nDefaultRes != 0) {
			setImageResource(_nDefaultRes);
		}
	}

	private class ImageResponse implements HttpDataResponse {
		private String _strRequestUrl;

		ImageResponse(String strUrl) {
			_strRequestUrl = strUrl;
		}

		@Override
		public void requestDidFinishLoad(int resultCode, Object data) {
			if (_strRequestUrl.equals(_strUrl) && data instanceof Bitmap) {
				setImageBitmap((Bitmap) data);
			}
		}

		@Override
		public void requestDidFailLoad(int resultCode, String data, int httpReturnCode) {
		}

		@Override
		public void parseResult(String result, HttpInfo mHttpInfo) throws JSONException {
		}
	}
}
