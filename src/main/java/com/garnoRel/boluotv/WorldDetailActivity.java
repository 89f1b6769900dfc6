/*
 * Shows one match: a header with match details and a small video player, a list of social comments
 * below it, and buttons to follow the match or post a comment. onCreate parses the jsonData extra,
 * sets up the comment service keyed on that data's id with QQ login, builds the views and sends
 * the detail request for the id extra. When the detail reply arrives, OnDidFinishLoad fills the
 * header and title from _source.dataContent and restores the follow state. It then starts playback
 * at once or polls until the start time. Comments are fetched on every resume and after each
 * successful load, and they refill the list that the adapter shows.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnoRel.boluotv.adapter.TWorldCommentAdapter;
import com.garnoRel.boluotv.datasource.DataSource;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.ui.TSmallVideoView;
import com.garnoRel.boluotv.ui.TWorldDetailView;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import io.vov.vitamio.widget.VideoView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WorldDetailActivity extends NavigationBarActivity implements
        DataSourceDelegate {
    private JSONObject _videoData;
    /**
     * Match id from the id extra, 1 when missing, used for the detail request.
     */
    private int _nId;
    /**
     * Given to the header view and compared with kWC_LastType to choose between playing now and
     * waiting for the start time. It starts at 0.
     */
    private int _nType = 0;
    private LoadingStatus _status = null;
    /**
     * Social service for comments and QQ login, null until onCreate sets it.
     */
    private UMSocialService controller = null;
    /**
     * Shared with the comment adapter, so it is cleared and refilled in place, never replaced.
     */
    private List<UMComment> mComments = new ArrayList<UMComment>();
    private TWorldCommentAdapter _cmtAdapter;
    private ListView _listView;
    private DataSource _source = null;
    /**
     * Follow flag that decides whether the follow button adds or cancels.
     */
    private boolean _bFav = false;
    private TWorldDetailView _worldView;
    private LinearLayout _bannerView;
    /**
     * 1000 * 60 * 30 = 1,800,000 milliseconds.
     */
    public static long DEFAULT_PLAYER_AGE = 1000 * 60 * 30;// 30分钟
    /**
     * Created on first need in checkPlayer, cancelled when the poll ends or in onDestroy.
     */
    private Timer mTimer = null;
    private TSmallVideoView _smallView;
    private Button _btnFav;
    private TextView _txtFav;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on each resume, including the first, so the list is fetched again on return from
        // the login or comment screens.
        getComments();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the kickoff poll, which would otherwise outlive the screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wc_detail_layout);
        Intent intent = this.getIntent();
        String strJson = intent.getStringExtra("jsonData");
        // Defaults to 1 when the extra is absent.
        _nId = intent.getIntExtra("id", 1);
        try {
            _videoData = new JSONObject(strJson);
        } catch (JSONException err) {
            SLog.e(err.getMessage(), err);
        }
        // The comment thread is keyed by the id inside jsonData, not by the id extra.
        controller = UMServiceFactory.getUMSocialService(
                _videoData.optString("id"), RequestType.SOCIAL);
        // onActivityResult forwards the login results to this handler.
        controller.getConfig().setSsoHandler(new UMQQSsoHandler(this));
        // initView creates _source and _status, which initListener and the request below need.
        initView();
        initListener();
        _status.showState(3);
        // The detail request skips the cache. The retry button sends the same request.
        _source.send(ProxyProtocol.getWCDetail(String.valueOf(_nId)), DataSource.URLRequestCachePolicyNetwork);

    }

    private void initView() {
        _smallView = (TSmallVideoView) this.findViewById(R.id.tsv_samllView);
        _listView = (ListView) this.findViewById(R.id.lv_wc_detail);
        _btnFav = (Button) this.findViewById(R.id.ib_detail_fav);
        _txtFav = (TextView) findViewById(R.id.tv_detail_fav);
        _listView.setDividerHeight(0);
        _status = (LoadingStatus) findViewById(R.id.g_loadstatus);
        _status.setShowView(_listView);
        _source = new DataSource(this);
        _status.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _status.showState(3);
                _source.send(
                        ProxyProtocol.getWCDetail(String.valueOf(_nId)), DataSource.URLRequestCachePolicyNetwork);
            }
        });
        _bannerView = new LinearLayout(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        _bannerView.setLayoutParams(params);
        // The header is added with null data and is not selectable. It is added before setAdapter,
        // which older ListView versions require.
        _listView.addHeaderView(_bannerView, null, false);
        LayoutInflater.from(this).inflate(R.layout.wc_detail_header_layout,
                _bannerView, true);
        _worldView = (TWorldDetailView) _bannerView
                .findViewById(R.id.twdv_detail_view);
        // The header view gets the type before any data arrives.
        _worldView.initView(_nType);
        _cmtAdapter = new TWorldCommentAdapter(this, R.layout.wc_comment_layout,
                mComments);
        _listView.setAdapter(_cmtAdapter);
    }

    private void initListData() {
        try {
            // Joins both team names around "VS": firstName A and secondName B give "AVSB".
            String strTitle = new StringBuilder().append(
                    _source.dataContent.optString("firstName")).append("VS")
                    .append(_source.dataContent.optString("secondName"))
                    .toString();
            setTitle(strTitle);
            _worldView.setData(_source.dataContent);
            _smallView.setTitle(StringToTime(_source.dataContent
                    .optString("playTime")));
        } catch (JSONException err) {
            // The error is logged and the comment refresh below still runs.
            SLog.e(err.getMessage(), err);
        }
        _cmtAdapter.notifyDataSetChanged();
        initComment();
    }

    private void initListener() {
        _btnFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!_bFav) {
                    addFav();
                } else {
                    cancelFav();
                }
            }
        });
        Button btnComment = (Button) findViewById(R.id.ib_detail_comment);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        _smallView.setOnSmallVideoListener(new TSmallVideoView.OnSmallVideoListener() {
            @Override
            public void onPlayerVideo(String strUrl) {
                // The stream plays in the small view's own player.
                VideoView videoView = (VideoView) findViewById(R.id.wc_videoview);
                videoView.setVideoPath(strUrl);
                videoView.start();
            }
        });
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and formats it as month, day, hour and minute with
     * Chinese month and day markers. Any unparseable input, including an empty playTime, gives an
     * empty string.
     */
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

    private void initComment() {
        getComments();
    }

    private void getComments() {
        if (controller != null) {
            controller.getComments(this, new SocializeListeners.FetchCommetsListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(int status, List<UMComment> comments,
                        SocializeEntity entity) {
                    // Only status 200 with a non-null list changes the shown comments; anything
                    // else keeps the previous list.
                    if (status == 200) {
                        if (null != comments) {
                            // Refilled in place because the adapter holds this same list.
                            mComments.clear();
                            mComments.addAll(comments);
                            _cmtAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }, -1);
        }
    }

    private void postComment() {
        // Without QQ authorization this opens TRoundDialog with the match data instead of the
        // comment screen.
        if (!UMInfoAgent.isOauthed(this, SHARE_MEDIA.QQ)) {
            Intent intent = new Intent();
            intent.setClass(WorldDetailActivity.this, TRoundDialog.class);
            intent.putExtra("jsonData", _videoData.toString());
            startActivity(intent);
        } else {
            openComment();
        }
    }

    private void openComment() {
        Intent intent = new Intent();
        intent.setClass(WorldDetailActivity.this, TPostCommentActivity.class);
        intent.putExtra("jsonData", _videoData.toString());
        startActivity(intent);
    }

    private void addFav() {
        // Does nothing until the detail has loaded.
        if (_source.dataContent != null) {
            _bFav = true;
            AppUtil.getInstance().userCenter
                    .addWCFavHistory(_source.dataContent);
            _btnFav.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.wc_concern_click));
            String strLeft = _source.dataContent.optString("firstName");
            String strRight = _source.dataContent.optString("secondName");
            _txtFav.setText("取消关注");
            // The toast names both teams and a reminder 30 minutes before the match.
            Toast.makeText(
                    this,
                    String.format("%s对%s的比赛将在赛前30分钟由系统提醒您观看哦～", strLeft,
                            strRight), Toast.LENGTH_LONG).show();
        }
    }

    private void cancelFav() {
        _bFav = false;
        AppUtil.getInstance().userCenter
                .cancelWCFavHistory(_source.dataContent);
        _btnFav.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.wc_btn_concern));
        _txtFav.setText("关注");
        Toast.makeText(this, "取消关注成功", Toast.LENGTH_LONG).show();
    }

    private void checkPlayer() {
        // When _nType equals kWC_LastType, playback starts at once; any other type waits for the
        // start time.
        if (_nType == TWorldDetailView.kWC_LastType) {
            playerVideo();
        } else {
            if (mTimer == null) {
                mTimer = new Timer();
            }
            // Poll every second until the match start time has passed
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    String strTime = _source.dataContent
                            .optString("playTime");
                    // Runs on the timer thread and reads playTime on each tick. An empty playTime
                    // ends the poll without playing.
                    if (MobileUtil.isEmptyString(strTime)) {
                        mTimer.cancel();
                    } else {
                        Date playerTime = MobileUtil.StringToDate(strTime);
                        Date curTime = new Date();
                        // With a start time one minute ahead, about 60 ticks pass. The first later
                        // tick cancels the timer and posts playerVideo to the UI thread, because
                        // views must not be touched from the timer thread.
                        if (curTime.getTime() > playerTime.getTime()) {
                            mTimer.cancel();
                            AppUtil.getInstance().runOnUIThread(
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            playerVideo();
                                        }
                                    });

                        }
                    }
                }
            };
            if (mTimer != null) {
                // First tick after 1000 ms, then every 1000 ms.
                mTimer.schedule(timerTask, 1000, 1000);
            }
        }
    }

    private void playerVideo() {
        // The detail's type, playUrl and videoUrl are handed unchanged to the small view.
        int nPlayType = _source.dataContent.optInt("type");
        String strUrl = _source.dataContent.optString("playUrl");
        String strVideoUrl = _source.dataContent.optString("videoUrl");
        _smallView.playUrl(nPlayType, strUrl, strVideoUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gets the handler for this request code and passes the result on. Results with no
        // matching handler are ignored.
        UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void OnDidFinishLoad(int nTag) {
        // Fills the header first, then restores the follow state, then starts playback, then shows
        // the content.
        initListData();
        // The follow state is restored from saved favourites by the detail's id.
        if (AppUtil.getInstance().userCenter.isWCFavHistory(_source.dataContent
                .optString("id"))) {
            _bFav = true;
            _btnFav.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.wc_concern_click));
            _txtFav.setText("取消关注");
        }
        checkPlayer();
        _status.showState(0);
    }

    @Override
    public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
        // A failure outside state 3 leaves the screen as it is.
        if (_status.getLoadState() == 3) {
            _status.showState(2);
        }
    }
}
