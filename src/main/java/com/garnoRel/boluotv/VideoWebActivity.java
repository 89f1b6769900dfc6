/*
 * Shows a video web page, waits for the web view to pull a playable stream URL out of it, and then
 * sends that URL to the native player screen or to the download queue. The page URL and its
 * metadata come in as JSON strings in the launching intent. The web view reports back through the
 * parse listener callbacks. A found stream URL is stored in _playUrl and played at once, a second
 * URL is kept for the player, and the end of the page load restores the real title. The play,
 * refresh and download buttons all act on that stored state, so a download works only after a
 * stream URL has been reported.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.garnoRel.boluotv.Dependencies.cprcrack.VideoEnabledWebChromeClient;
import com.garnoRel.boluotv.Dependencies.cprcrack.VideoEnabledWebView;
import com.garnoRel.boluotv.download.TDownloadVideo;
import com.garnoRel.boluotv.system.Constants;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoWebActivity extends NavigationBarActivity implements
        VideoEnabledWebView.OnParseUrlListener {

    private VideoEnabledWebView _webView;
    private VideoEnabledWebChromeClient _webChromeClient;
    /**
     * Metadata from the jsonData extra. It is passed whole to the player and to the download
     * queue.
     */
    private JSONObject _videoData;
    /**
     * Episode entry. It is built locally when there is no jsonItem extra, and it gets a
     * videoplayUrl before a download is queued.
     */
    private JSONObject _videoItem;
    private String _strTitle = "";
    /**
     * Stream URL last reported through onVideoUrl. It is empty until then and again after a
     * refresh, and while it is empty the download button refuses.
     */
    public String _playUrl = "";
    /**
     * Backup URL from onSecondVideoUrl, sent to the player as play_second_url.
     */
    public String _secondVideoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.video_webview_layout);
        _webView = (VideoEnabledWebView) this
                .findViewById(R.id.wv_webView_normal);
        _webView.setOnParseUrlListener(this);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        Intent intent = this.getIntent();
        String strJson = intent.getStringExtra("jsonData");
        String strItem = intent.getStringExtra("jsonItem");
        try {
            _videoData = new JSONObject(strJson);
            String strUrl;
            // With a jsonItem extra, the title comes from both objects and the URL from the item's
            // playUrl. Without one, both come from jsonData alone, and the item that a download
            // queues holds that URL as its playUrl.
            if (!MobileUtil.isEmptyString(strItem)) {
                _videoItem = new JSONObject(strItem);
                _strTitle = MobileUtil.dataToTitle(_videoData, _videoItem);
                // The loading title stays until onFinishLoad sets _strTitle.
                this.setTitle("正在加载中...");
                strUrl = _videoItem.optString("playUrl");
            } else {
                _strTitle = _videoData.optString("title");
                this.setTitle("正在加载中...");
                strUrl = _videoData.optString("url");
                _videoItem = new JSONObject();
                _videoItem.put("playUrl", strUrl);
            }
            // The user agent is chosen per URL before loading, so the first request already
            // carries it.
            this._webView.getSettings().setUserAgentString(Constants.getUseAgent(strUrl));
            _webView.loadUrl(strUrl);
        } catch (JSONException err) {
            // On a JSON error nothing is loaded and the error is only logged.
            SLog.e(err.getMessage(), err);
        }
        Button btnPlay = (Button) this.findViewById(R.id.btn_play_webview);
        btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This checks the web view's own playUrl, not _playUrl. With no URL yet it asks
                // for another parse, and a found URL then arrives through onVideoUrl, which starts
                // playback itself.
                if ((MobileUtil.isEmptyString(_webView.playUrl))) {
                    _webView.parseUrl();
                } else {
                    playVideo(_webView.playUrl, _secondVideoUrl);
                }
            }
        });
        Button btnRefresh = (Button) this.findViewById(R.id.ib_webview_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears both URLs so downloads are refused and no old stream is reused until the
                // reloaded page reports new ones.
                _playUrl = "";
                _secondVideoUrl = "";
                _webView.reload();
            }

        });
        Button btnDownload = (Button) this
                .findViewById(R.id.ib_webview_download);
        btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MobileUtil.isEmptyString(_playUrl)) {
                    Toast.makeText(VideoWebActivity.this, "请稍后重试",
                            Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The queued item carries the stream URL under videoplayUrl. If the put
                        // fails it is logged and the item is still queued.
                        _videoItem.put("videoplayUrl", _playUrl);
                    } catch (Exception e) {
                        SLog.e(e.getMessage(), e);
                    }
                    TDownloadVideo.getInstance().addVideo(_videoData,
                            _videoItem);
                    Toast.makeText(VideoWebActivity.this,
                            R.string.str_download_add, Toast.LENGTH_LONG).show();
                }

            }
        });

        // The chrome client gets only the web view, and its progress callback is overridden to do
        // nothing.
        _webChromeClient = new VideoEnabledWebChromeClient(null, null, null,
                _webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        _webView.setWebChromeClient(_webChromeClient);
        _webView.createWebViewClient();
    }

    @Override
    public void onVideoUrl(String strUrl) {
        // Empty URLs are ignored, so a failed extraction leaves the earlier state as it was.
        if (!MobileUtil.isEmptyString(strUrl)) {
            _playUrl = strUrl;
            playVideo(_playUrl, _secondVideoUrl);
        }
    }

    @Override
    public void onSecondVideoUrl(String strUrl) {
        _secondVideoUrl = strUrl;
    }

    @Override
    public void onFinishLoad() {
        setTitle(_strTitle);
    }

    @Override
    public void onErrorParse() {

    }

    @Override
    protected void onResume() {
        _webView.onResume();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        _webView.onPause();
        // Parsing is stopped whenever the screen leaves the foreground.
        _webView.stopParse();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        _webView.stopParse();
        _webView.stopLoading();
        if (_webChromeClient != null) {
            // Leaves any fullscreen video view before the activity is torn down.
            _webChromeClient.onHideCustomView();
        }
        super.onDestroy();
    }

    private void playVideo(String strUrl, String strSecond) {
        // Stops the page and detaches the chrome client, so the page stops loading and gets no
        // chrome callbacks while the player screen runs.
        _webView.stopLoading();
        _webView.setWebChromeClient(null);
        Intent intent = new Intent();
        intent.setClass(VideoWebActivity.this, TVitamioPlayer.class);
        intent.putExtra("play_second_url", strSecond);
        intent.putExtra("playurl", strUrl);
        // The title is built from both JSON objects, as in onCreate.
        intent.putExtra("playtitle",
                MobileUtil.dataToTitle(_videoData, _videoItem));
        intent.putExtra("jsonData", _videoData.toString());
        startActivity(intent);

    }
}
