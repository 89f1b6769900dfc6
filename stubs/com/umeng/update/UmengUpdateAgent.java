/* Stand-in for the Umeng update SDK (not served by any registry), written for this project: no network, there is never an update. */
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	/** Tells the user the app is already the newest version. */
	public static void forceUpdate(Context context) {
		// The SDK's forceUpdate queries the server; this only toasts.
		Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}
}
