/* Stand-in for the Umeng feedback SDK's screen (not served by any registry), written for this project: only says feedback is not available. */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the real SDK's feedback conversation, this shows only a fixed notice.
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("此版本暂不提供意见反馈");
		setContentView(text);
	}
}
