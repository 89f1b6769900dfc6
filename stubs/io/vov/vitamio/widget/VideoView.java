/*
 * Stand-in for the Vitamio player SDK (not served by any registry), written for this project. It is
 * the platform VideoView: prepare, start, pause, seek, duration and completion are the platform's own.
 * Android listeners registered at construction forward to the Vitamio listeners, each handed this
 * view's one Vitamio MediaPlayer. Buffering updates come from the platform player given to
 * onPrepared (none when that is null). Headers and title are only kept; timed text never arrives.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

import java.util.Map;

public class VideoView extends android.widget.VideoView {

	private final MediaPlayer mPlayer = new MediaPlayer();
	private MediaPlayer.OnInfoListener mInfoListener;
	private MediaPlayer.OnBufferingUpdateListener mBufferingListener;
	private MediaPlayer.OnCompletionListener mCompletionListener;
	private MediaPlayer.OnPreparedListener mPreparedListener;
	private MediaPlayer.OnTimedTextListener mTimedTextListener;
	private Map<String, String> mHeaders;
	private String mPath;
	private String mTitle;
	private int mBufferPercent;

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Forwarder forwarder = new Forwarder();
		super.setOnPreparedListener(forwarder);
		super.setOnCompletionListener(forwarder);
		super.setOnInfoListener(forwarder);
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mInfoListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mBufferingListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mCompletionListener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mPreparedListener = l;
	}

	public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener l) {
		mTimedTextListener = l;
	}

	public void setVideoHeaders(Map<String, String> headers) {
		mHeaders = headers;
	}

	public Map<String, String> getVideoHeaders() {
		return mHeaders;
	}

	@Override
	public void setVideoPath(String path) {
		mPath = path;
		super.setVideoPath(path);
	}

	public String getVideoPath() {
		return mPath;
	}

	public void setVideoTitle(String title) {
		mTitle = title;
	}

	public String getVideoTitle() {
		return mTitle;
	}

	public void seekTo(long msec) {
		super.seekTo((int) msec);
	}

	@Override
	public int getBufferPercentage() {
		return mBufferPercent;
	}

	private class Forwarder implements android.media.MediaPlayer.OnPreparedListener,
			android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnInfoListener,
			android.media.MediaPlayer.OnBufferingUpdateListener {

		@Override
		public void onPrepared(android.media.MediaPlayer mp) {
			if (mp != null) {
				mp.setOnBufferingUpdateListener(this);
			}
			if (mPreparedListener != null) {
				mPreparedListener.onPrepared(mPlayer);
			}
		}

		@Override
		public void onCompletion(android.media.MediaPlayer mp) {
			if (mCompletionListener != null) {
				mCompletionListener.onCompletion(mPlayer);
			}
		}

		@Override
		public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
			return mInfoListener != null && mInfoListener.onInfo(mPlayer, what, extra);
		}

		@Override
		public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
			mBufferPercent = percent;
			if (mBufferingListener != null) {
				mBufferingListener.onBufferingUpdate(mPlayer, percent);
			}
		}
	}
}
