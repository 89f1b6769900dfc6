/*
 * Full-screen landscape video player built on the Vitamio VideoView. It reads a play URL, an
 * optional follow-up URL, a title and JSON video data from the launching Intent, records the video
 * in play history, and plays it with a per-URL User-Agent header. Buffering events pause playback
 * and show a spinner with download and load rates until buffering ends. Horizontal drags in the
 * middle band of the screen move a pending seek target that is applied when the finger lifts. The
 * position is saved in onPause and restored in onResume, and a second URL, if given, plays once
 * after the first completes.
 */
package com.garnoRel.boluotv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.system.Constants;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TVitamioPlayer extends Activity implements MediaPlayer.OnInfoListener,MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener {
	
    private JSONObject _videoData = null;
    
    private TextView _txtView;
    private VideoView mVideoView;
    private long mPosition = 0;
    private GestureDetector _gestureDetector;
    /**
     * Drag state shared by onScroll and onTouchEvent: -1 means no seek drag, and 1 means a drag
     * began in the middle band and waits for ACTION_UP to seek.
     */
    private int _gestureStatus = -1;
    /**
     * Pending seek target in milliseconds. It starts at the current position and moves in 3000 ms
     * steps while dragging.
     */
    private long _second = 0;
    /**
     * X of the previous scroll event, so each event's direction is judged against the one before
     * it.
     */
    private float _lastX = 0;
    
    /**
     * Set once the second URL has started, so its own completion does not start it again.
     */
    private boolean    _bAdPlayer = false;
    private String     _strPlayUrl;
    private String     _strSecondUrl;
    private String     _strTitle;
    
    ProgressBar pb;
    TextView downloadRateView, loadRateView;
    /**
     * True only when onInfo itself paused for buffering, so BUFFERING_END resumes only a pause
     * this class made.
     */
    private boolean isStart;
    
    /**
     * Info code that onInfo handles by pausing and closing the activity.
     */
    public static final int MEDIA_INFO_EXIT = 703;
    
    private boolean      _bLive = false;
    
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPlayer runs only when the Vitamio check returns true; otherwise no views or
        // listeners are set up.
        if (LibsChecker.checkVitamioLibs(this))
            initPlayer();
    }

    private void initPlayer() {
        // requestFeature must come before setContentView, or Android throws once content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vitamio_layout);
        _txtView = (TextView)findViewById(R.id.tv_vitamio_percent);
        mVideoView = (VideoView) findViewById(R.id.player_videoview);
        pb = (ProgressBar) findViewById(R.id.vitamio_probar);
        downloadRateView = (TextView) findViewById(R.id.vitamio_download_rate);
        loadRateView = (TextView) findViewById(R.id.vitamio_load_rate);
        showFullScreen();
        
        Intent intent = getIntent();
        _strPlayUrl    = intent.getStringExtra("playurl");
        _strSecondUrl  = intent.getStringExtra("play_second_url");
        _strTitle      = intent.getStringExtra("playtitle");
        _bLive         = intent.getBooleanExtra("kLivePlay", false);
        String strData = intent.getStringExtra("jsonData");
               
        // Parsed only when non-empty. A malformed string is logged and leaves _videoData null, so
        // no history entry is added below.
        if(!MobileUtil.isEmptyString(strData)){
            try{
               _videoData = new JSONObject(strData);
            }catch(JSONException err){
                SLog.e(err.getMessage(), err);
            }
        }
        
        _gestureDetector = new GestureDetector(this, new VideoOnGestureListener());
        
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("User-Agent", Constants.getUseAgent(_strPlayUrl));
        
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnCompletionListener(this);
        
        
        // Headers are set before setVideoPath so the request that opens the stream carries them.
        mVideoView.setVideoHeaders(headerMap);
        mVideoView.setVideoPath(_strPlayUrl);
        if(_videoData != null){
           AppUtil.getInstance().userCenter.addPlayHistory(_videoData);
        }
        
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
               // optional need Vitamio 4.0
                mediaPlayer.setPlaybackSpeed(1.0f);
                mVideoView.setVideoTitle(_strTitle);
            }
        });
        
        mVideoView.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(String text) {

            }

            @Override
            public void onTimedTextUpdate(byte[] pixels, int width, int height) { 
            }
        });
        
    }
    protected void onPause()
    {
    	// The position is read before stopPlayback releases the player; onResume seeks back to it.
    	mPosition = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        super.onPause();
        MobclickAgent.onPause(this);
    }

	protected void onResume()
	{
		// Zero means nothing was saved. It is reset after seeking so a later resume does not seek
		// again.
		if(mPosition > 0){
			mVideoView.seekTo(mPosition);
			mPosition = 0;
		}
		super.onResume();
		mVideoView.start();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "play");
	}

	protected void onDestroy()
    {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}

        super.onDestroy();
    }

    private void showFullScreen()
    {
       if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
       {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
       }
    }
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Pauses only if actually playing and flags isStart, so BUFFERING_END restarts
                // playback only in that case.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    isStart = true;
                    pb.setVisibility(View.VISIBLE);
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);

                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (isStart) {
                    isStart = false;
                    mVideoView.start();
                    pb.setVisibility(View.GONE);
                    downloadRateView.setVisibility(View.GONE);
                    loadRateView.setVisibility(View.GONE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // extra carries the rate; for example 512 shows as "512kb/s" followed by two
                // spaces.
                downloadRateView.setText(extra + "kb/s" + "  ");
                break;
            case MEDIA_INFO_EXIT:
            	mVideoView.pause();
            	finish();
            	break;
            }
            // Returns true for every info code, handled or not.
            return true;

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percent is shown directly; for example, 45 becomes "45%".
        loadRateView.setText(percent + "%");
    }
    
    @Override 
    public boolean onTouchEvent(MotionEvent event) {
        // On lift after a seek drag, the overlay is cleared, the state is reset and the stored
        // target is sought. When playback is not running, the event goes straight to the detector
        // and the drag state stays at 1.
        if(event.getAction()==MotionEvent.ACTION_UP && _gestureStatus == 1) {
            if(! mVideoView.isPlaying())return _gestureDetector.onTouchEvent(event);
            
            _txtView.setVisibility(View.GONE);
            _txtView.setText("");
            _gestureStatus = -1;
            mVideoView.seekTo(_second);
        }
        // Every event is also fed to the detector so its scroll and tap callbacks fire.
        return _gestureDetector.onTouchEvent(event); 
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Without a second URL, completion does nothing.
        if(MobileUtil.isEmptyString(_strSecondUrl)){
            return;
        }
    	
        // play the second url only once
        if(!_bAdPlayer){
           _bAdPlayer = true;
           mVideoView.setVideoPath(_strSecondUrl);
           mVideoView.start();
        }
    }

    class VideoOnGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap resets the drag state so a later scroll must qualify again.
            _gestureStatus = -1;
            return false;
        }
        
        public boolean onScroll (MotionEvent e1,
                                 MotionEvent e2,
                                 float distanceX,
                                 float distanceY){
            
            if(! mVideoView.isPlaying())return false;
            
            // The first scroll of a gesture decides whether it is a seek drag, using the gesture's
            // starting point e1.
            if(_gestureStatus == -1){
               DisplayMetrics metr = MobileUtil.getDeviceDisplayMetrics();
               
               // Height and start Y are both in dp so 44 dp bands at top and bottom are excluded.
               // On a 360 dp tall screen, a drag must start between 45 and 315 dp.
               int hDP = MobileUtil.pxToDp(metr.heightPixels);
               int nY = MobileUtil.pxToDp((int)e1.getY());
               // start seeking only when the touch begins outside the top and bottom bars
               if(nY >44 && nY < hDP - 44){
                  _gestureStatus = 1;
                  _second = mVideoView.getCurrentPosition();
                  _lastX = e1.getX();
               }
            }else{
               if(_gestureStatus == 1){
            	  if(! mVideoView.isPlaying())return true;
            	   
                  // Each rightward scroll event adds 3000 ms regardless of distance, clamped to
                  // the duration. For example, 58000 of 60000 becomes 61000, which is clamped to
                  // 60000.
                  if(_lastX < e2.getX() ){
                     if(_second < mVideoView.getDuration() ){
                        _second+=3*1000;
                        if(_second > mVideoView.getDuration() ){
                           _second = mVideoView.getDuration();
                        }
                     }
                  }
                  // Each leftward event subtracts 3000 ms, clamped at 0. For example, 2000 becomes
                  // -1000, which is clamped to 0.
                  if(_lastX > e2.getX() ){
                      if(_second > 0 ){
                         _second-=3*1000;
                         if(_second < 0 ){
                           _second = 0;
                         }
                      }
                  }
                  _lastX = e2.getX();
                  _txtView.setVisibility(View.VISIBLE);
                  showTrackText();
               }
            }
            
            // Returns false for every scroll, including the first one of a gesture.
            return  false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            _gestureStatus = -1;
            return false;
        }

        private void showTrackText(){
           // Shows the pending target and total duration as "current / total" using Vitamio's time
           // formatter.
           String strCur = StringUtils.generateTime(_second);
           String strTotal = StringUtils.generateTime(mVideoView.getDuration());
           _txtView.setText(String.format("%s / %s", strCur, strTotal));
        }
    }

}
