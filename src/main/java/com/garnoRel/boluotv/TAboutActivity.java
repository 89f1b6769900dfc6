/*
 * Shows the about layout under a title taken from the "ActivityTitle " extra, with a heading built
 * from the app name and version. Resume and pause are reported to the analytics agent.
 */
package com.garnoRel.boluotv;

import android.os.Bundle;
import android.widget.TextView;

import com.garnoRel.boluotv.util.MobileUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * About screen: the app's name and version over the about text.
 */
public class TAboutActivity extends NavigationBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		// The extra key ends with a space, so the sender must use exactly the same key; a missing
		// extra gives a null title.
		setTitle(getIntent().getStringExtra("ActivityTitle "));

		TextView txtTitle = (TextView) findViewById(R.id.tv_about_title);
		// Example: a version name of 1.2 gives "<app name> v1.2".
		txtTitle.setText(getString(R.string.app_name) + " v" + MobileUtil.getVersionName());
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
