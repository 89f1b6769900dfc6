/*
 * Moves a page's full-screen video between two containers. onShowCustomView stores the video view
 * and its callback, then swaps the non-video view for the video container. onHideCustomView
 * reverses the swap and tells the browser through the stored callback. The two calls share
 * _customView and _callback, so a hide only acts after a successful show.
 */
package com.garnoRel.boluotv.Dependencies.cprcrack;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that shows a page's video full screen: onShowCustomView puts the video view into
 * activityVideoView and hides activityNonVideoView, onHideCustomView undoes it. Null views turn
 * full screen off.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {
	private View _nonVideoView;
	private ViewGroup _videoView;
	private View _loadingView;
	private View _customView = null;
	private CustomViewCallback _callback = null;

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
			View loadingView, VideoEnabledWebView webView) {
		_nonVideoView = activityNonVideoView;
		_videoView = activityVideoView;
		_loadingView = loadingView;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Without both containers there is nowhere to put the video, so the callback is told at
		// once that the view is hidden, and no state is kept.
		if (_nonVideoView == null || _videoView == null) {
			callback.onCustomViewHidden();
			return;
		}
		_customView = view;
		_callback = callback;
		_nonVideoView.setVisibility(View.INVISIBLE);
		_videoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		_videoView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		// A hide with no show before it, or a second hide, finds _customView null and does
		// nothing.
		if (_customView == null) {
			return;
		}
		_videoView.setVisibility(View.INVISIBLE);
		_videoView.removeView(_customView);
		_nonVideoView.setVisibility(View.VISIBLE);
		_customView = null;
		// The callback is cleared after use, so it fires once per show.
		if (_callback != null) {
			_callback.onCustomViewHidden();
			_callback = null;
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		// Falls back to the platform's progress view when no loading view was given.
		return _loadingView != null ? _loadingView : super.getVideoLoadingProgressView();
	}
}
