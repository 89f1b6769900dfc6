/*
 * Shares one request per address among views: urlPath first cancels the view's previous address,
 * then adds the view to the static waiting list for the new address and queues a task whose
 * ImageResponse holds that same list object. When the answer arrives, each listed view that still
 * shows that address gets the bitmap. cancel removes the view from its list and cancels the pooled
 * task once no view is left waiting.
 */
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Image view that loads its picture by URL through ImageRequestPool, which answers from URLCache
 * when it can. The default image shows until the picture arrives.
 */
public class TImageView extends ImageView {
	/**
	 * The pool answers only the first request for an address that is loading: the views that asked
	 * for it meanwhile wait here for that answer.
	 */
	private static final HashMap<String, ArrayList<TImageView>> _mapWaiting = new HashMap<String, ArrayList<TImageView>>();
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
		// Cancelling first takes the view out of its old address's list and restores the default
		// image, so an empty new URL leaves the default showing.
		cancel();
		if (MobileUtil.isEmptyString(strUrl)) {
			return;
		}
		_strUrl = strUrl;
		ArrayList<TImageView> listView = _mapWaiting.get(strUrl);
		if (listView == null) {
			listView = new ArrayList<TImageView>();
			_mapWaiting.put(strUrl, listView);
		}
		// Joining an existing list means the ImageResponse created for the earlier request also
		// reaches this view.
		listView.add(this);
		ImageRequestPool.getInstance().addTask(new HttpInfo(strUrl, "", new ImageResponse(strUrl, listView)));
	}

	public void cancel() {
		if (_strUrl != null) {
			ArrayList<TImageView> listView = _mapWaiting.get(_strUrl);
			if (listView != null) {
				listView.remove(this);
			}
			// The queued request stays while another view waits for it.
			if (listView == null || listView.isEmpty()) {
				_mapWaiting.remove(_strUrl);
				ImageRequestPool.getInstance().cancelTask(_strUrl);
			}
			// Clearing the address makes a later answer skip this view, because
			// requestDidFinishLoad compares each view's current _strUrl.
			_strUrl = null;
		}
		if (_nDefaultRes != 0) {
			setImageResource(_nDefaultRes);
		}
	}

	private class ImageResponse implements HttpDataResponse {
		private String _strRequestUrl;
		private ArrayList<TImageView> _listView;

		ImageResponse(String strUrl, ArrayList<TImageView> listView) {
			_strRequestUrl = strUrl;
			_listView = listView;
		}

		@Override
		public void requestDidFinishLoad(int resultCode, Object data) {
			endWait();
			for (TImageView view : _listView) {
				// The address check skips views that moved to another URL or were cancelled while
				// waiting; a result that is not a Bitmap is dropped, so the default image stays.
				if (_strRequestUrl.equals(view._strUrl) && data instanceof Bitmap) {
					view.setImageBitmap((Bitmap) data);
				}
			}
		}

		@Override
		public void requestDidFailLoad(int resultCode, String data, int httpReturnCode) {
			endWait();
		}

		/** Ends the wait, unless the views now waiting for the address asked after this request. */
		private void endWait() {
			// Identity is compared, not equality: if cancel and urlPath dropped and recreated the
			// entry meanwhile, the map holds a newer list, which this response leaves in place.
			if (_mapWaiting.get(_strRequestUrl) == _listView) {
				_mapWaiting.remove(_strRequestUrl);
			}
		}

		@Override
		public void parseResult(String result, HttpInfo mHttpInfo) throws JSONException {
		}
	}
}
