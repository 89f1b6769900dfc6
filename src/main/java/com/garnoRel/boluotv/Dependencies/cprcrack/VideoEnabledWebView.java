/*
 * Pulls video addresses out of a loaded page through a JavaScript bridge. createWebViewClient
 * registers VideoParser, plus a client whose onPageFinished calls parseUrl while _bParsing is set.
 * The page's HTML comes back on the browser's thread and is scanned with VIDEO_SRC, and onParsed
 * then runs on the main thread through _handler. loadUrl and reload clear playUrl and arm
 * _bParsing, and onParsed disarms it, so each load is reported once. createWebViewClient should
 * run before a page is loaded, since a bridge added later is only seen by pages loaded after it.
 */
package com.garnoRel.boluotv.Dependencies.cprcrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebView that finds the video address in the page it shows. When a page has finished loading
 * (or on parseUrl) it hands the page's HTML from JavaScript to VideoParser, takes the src of each
 * video element and reports it: a second video, the feature after a first clip, through
 * onSecondVideoUrl, then the first through onVideoUrl; a page without one through onErrorParse.
 */
public class VideoEnabledWebView extends WebView {

	/**
	 * onFinishLoad comes from the client's page callback; the other three come from onParsed on
	 * the main thread.
	 */
	public interface OnParseUrlListener {
		public void onVideoUrl(String strUrl);

		public void onSecondVideoUrl(String strUrl);

		public void onFinishLoad();

		public void onErrorParse();
	}

	public static final String PARSER_NAME = "VideoParser";
	/**
	 * Matches the first src attribute inside an opening video tag, in either quote style and any
	 * letter case; group 1 is the address. Example: <VIDEO class=a src='x.mp4'> gives x.mp4. A
	 * data-src, an unquoted src, or a src on a nested source element does not match.
	 */
	private static final Pattern VIDEO_SRC = Pattern.compile(
			"<video[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	/**
	 * The address found in the current page, or "" while none is found.
	 */
	public String playUrl = "";
	/**
	 * Blanks the page once its address is found, so a hidden view stops the page's own player.
	 */
	public boolean autoBlack = false;
	private OnParseUrlListener _listener = null;
	private boolean _bParsing = false;
	/**
	 * Bound to the main looper because onPage arrives on the browser's thread.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper());

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnParseUrlListener(OnParseUrlListener listener) {
		_listener = listener;
	}

	@SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
	public void createWebViewClient() {
		addJavascriptInterface(new VideoParser(), PARSER_NAME);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onFinishLoad fires for every finished page, parsing or not, and before the parse
				// is asked for.
				if (_listener != null) {
					_listener.onFinishLoad();
				}
				// The blank page from autoBlack is loaded through super.loadUrl, which does not
				// arm the flag, and onParsed has already cleared it, so that page is never parsed.
				if (_bParsing) {
					parseUrl();
				}
			}
		});
	}

	@Override
	public void loadUrl(String url) {
		// Clearing playUrl first means the previous page's address is never read during this load.
		playUrl = "";
		_bParsing = true;
		super.loadUrl(url);
	}

	@Override
	public void reload() {
		playUrl = "";
		_bParsing = true;
		super.reload();
	}

	/**
	 * Asks the page for its HTML; the answer reaches VideoParser.
	 */
	public void parseUrl() {
		_bParsing = true;
		// No result callback is passed; the script hands its answer to VideoParser.onPage itself.
		evaluateJavascript("window." + PARSER_NAME + ".onPage(document.documentElement.outerHTML);", null);
	}

	/**
	 * Drops the answer of a parse still running, until the next load or parseUrl.
	 */
	public void stopParse() {
		_bParsing = false;
	}

	/**
	 * @return the src of each video element of the page, in page order
	 */
	public static List<String> findVideoUrls(String strHtml) {
		List<String> listUrl = new ArrayList<String>();
		Matcher matcher = VIDEO_SRC.matcher(strHtml);
		while (matcher.find()) {
			// Each find resumes after the previous match, so every video tag is reported once, in
			// order; no match gives an empty list.
			listUrl.add(matcher.group(1));
		}
		return listUrl;
	}

	/**
	 * Runs on the main thread. A result that arrives after stopParse, or after one was already
	 * taken, finds _bParsing false and is dropped.
	 */
	private void onParsed(List<String> listUrl) {
		if (!_bParsing) {
			return;
		}
		_bParsing = false;
		if (listUrl.isEmpty()) {
			if (_listener != null) {
				_listener.onErrorParse();
			}
			return;
		}
		// Only the first address becomes playUrl. Example: for [a, b], onSecondVideoUrl(b) is
		// called first, then onVideoUrl(a).
		playUrl = listUrl.get(0);
		if (autoBlack) {
			super.loadUrl("about:blank");
		}
		if (_listener != null) {
			if (listUrl.size() > 1) {
				_listener.onSecondVideoUrl(listUrl.get(1));
			}
			_listener.onVideoUrl(playUrl);
		}
	}

	/**
	 * Called from the page's JavaScript, on the browser's thread; the result goes to the main
	 * thread.
	 */
	public class VideoParser {
		@JavascriptInterface
		public void onPage(String strHtml) {
			// A null HTML string is treated as empty, which yields no addresses and so leads to
			// onErrorParse.
			final List<String> listUrl = findVideoUrls(strHtml == null ? "" : strHtml);
			_handler.post(new Runnable() {
				@Override
				public void run() {
					onParsed(listUrl);
				}
			});
		}
	}
}
