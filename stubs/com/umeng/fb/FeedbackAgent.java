/* Stand-in for the Umeng feedback SDK (not served by any registry), written for this project: no network; opens a plain FeedbackActivity. */
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	/**
	 * Empty here; the SDK's sync fetches new feedback replies.
	 */
	public void sync() {
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(mContext, FeedbackActivity.class);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}
