/*
 * Hosts an embedded player area that holds a JavaScript-enabled web view and a Vitamio VideoView.
 * playUrl routes by type: the stream type hands the video URL to the listener, the HTML5 type
 * loads the page in the web view, and the stream-web type does both. When the web view's parse
 * callback reports a non-empty URL, onVideoUrl forwards it to the listener. During buffering, the
 * VideoView is paused and later resumed through onInfo, which also hides the title.
 */
package com.garnoRel.boluotv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnoRel.boluotv.Dependencies.cprcrack.VideoEnabledWebChromeClient;
import com.garnoRel.boluotv.Dependencies.cprcrack.VideoEnabledWebView;
import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

public class TSmallVideoView extends FrameLayout implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, VideoEnabledWebView.OnParseUrlListener{
	/**
	 * Values accepted as nType by playUrl; any other value does nothing.
	 */
	public static final int kPT_HTML5 = 1;
	public static final int kPT_STREAM = 2;
	public static final int kPT_STREAM_WEB = 3;

	public interface OnSmallVideoListener {
		public void onPlayerVideo(String strUrl);
	}

	private TextView _txtTitle;
	// 页面播放
	private VideoEnabledWebChromeClient _webChromeClient;
	private VideoEnabledWebView _webView = null;
	private VideoView mVideoView;
	/**
	 * Set when buffering interrupts playback, so that buffering end knows to resume.
	 */
	private boolean isStart = false;

	private OnSmallVideoListener _cListener;

	public TSmallVideoView(Context context) {
		super(context);
		initView();
	}

	public TSmallVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TSmallVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setOnSmallVideoListener(OnSmallVideoListener onCListener) {
		_cListener = onCListener;
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.small_video_layout, this, true);
		_txtTitle = (TextView) findViewById(R.id.tv_wc_detail);
		
		initPlayer();
	}

	/**
	 * With no listener set, the stream type has no effect, and the stream-web type only loads the
	 * page.
	 */
	public void playUrl(int nType, String strPlayUrl, String strVideoUrl) {
		if (nType == kPT_STREAM) {
			if(null != _cListener){
				_cListener.onPlayerVideo(strVideoUrl);
			}
		} else if (nType == kPT_HTML5) {
			_webView.loadUrl(strPlayUrl);
		} else if (nType == kPT_STREAM_WEB) {
			_webView.loadUrl(strPlayUrl);
			if(null != _cListener){
				_cListener.onPlayerVideo(strVideoUrl);
			}
		}
	}

	public void setTitle(String strTitle) {
		_txtTitle.setText(strTitle);
	}

	// 初始化播放器
	private void initPlayer() {
		// JavaScript and automatic window opening are enabled, and this view receives the web
		// view's URL parse callbacks.
		_webView = (VideoEnabledWebView) findViewById(R.id.wv_context);  
		_webView.getSettings().setJavaScriptEnabled(true);  
		_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		_webView.setOnParseUrlListener(this);

		// onProgressChanged is overridden with an empty body, so page progress is ignored.
		_webChromeClient = new VideoEnabledWebChromeClient(null, null, null, _webView) {

			@Override
			public void onProgressChanged(WebView view, int progress) {

			}
		};
		_webView.setWebChromeClient(_webChromeClient);		
		_webView.createWebViewClient(); // This will create the web view client here
		
		// 初始化视频视图
		mVideoView = (VideoView) findViewById(R.id.wc_videoview);
		// 播放Header头
		Map<String, String> headerMap = new HashMap<String, String>();
		// Requests from the VideoView send an iPhone Safari User-Agent header.
		headerMap
				.put("User-Agent",
						"Mozilla/5.0 (iPhone; CPU iPhone OS 7_1_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10B329 Safari/8536.25");
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setVideoHeaders(headerMap);
		
		mVideoView.setMediaController(new MediaController(getContext()));
		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// Playback speed is reset to normal each time a source is prepared.
				mediaPlayer.setPlaybackSpeed(1.0f);
			}
		});
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Buffering start pauses the video only if it was playing, and records that. Buffering end
		// resumes only in that case and also hides the title. Returning true marks every info
		// event as handled.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				isStart = true;
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (isStart) {
				mVideoView.start();
				_txtTitle.setVisibility(View.GONE);
			}
			break;
		}
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onVideoUrl(String strUrl) {
		// 检测是否为空
		if (!MobileUtil.isEmptyString(strUrl)) {
			SLog.d(strUrl);
			// 播放MP4地址
			if(null != _cListener){
				_cListener.onPlayerVideo(strUrl);
			}
		}
	}

	@Override
	public void onSecondVideoUrl(String strUrl) {
		
	}

	@Override
	public void onFinishLoad() {
		
	}

	@Override
	public void onErrorParse() {
		
	}
}
