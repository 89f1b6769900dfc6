/*
 * Hosts one JavaScript-enabled WebView. onCreate loads the address returned by pageUrl, which
 * subclasses override to extend the "webViewdata" address. Resume and pause are reported to the
 * analytics agent.
 */
package com.garnoRel.boluotv;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;

/**
 * Shows the web page of the "webViewdata" extra, titled by the "ActivityTitle " extra.
 */
public class TWebViewActivity extends NavigationBarActivity {
	/**
	 * Protected so that subclasses can reach the view after onCreate.
	 */
	protected WebView _webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		setTitle(getIntent().getStringExtra("ActivityTitle "));

		_webView = (WebView) findViewById(R.id.webView_action);
		_webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view instead of leaving the app.
		_webView.setWebViewClient(new WebViewClient());
		// pageUrl is read only here, once per creation, so an override cannot rely on state a
		// subclass sets after calling super.onCreate.
		_webView.loadUrl(pageUrl());
	}

	protected String pageUrl() {
		// Null when the extra is missing.
		return getIntent().getStringExtra("webViewdata");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
