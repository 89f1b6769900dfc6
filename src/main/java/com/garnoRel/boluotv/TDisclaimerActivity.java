/*
 * Shows the disclaimer layout under a title from the "ActivityTitle " extra, and reports resume
 * and pause to the analytics agent.
 */
package com.garnoRel.boluotv;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

/**
 * Disclaimer screen: the disclaimer text of its layout.
 */
public class TDisclaimerActivity extends NavigationBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer_layout);
		// The key includes a trailing space and must match the sender's key exactly.
		setTitle(getIntent().getStringExtra("ActivityTitle "));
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
