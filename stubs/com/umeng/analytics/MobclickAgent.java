/* Stand-in for the Umeng analytics SDK (not served by any registry), written for this project: records nothing. Online config values are read from the SharedPreferences file "umeng_online_config". */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static final String CONFIG_PREFS = "umeng_online_config";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	/**
	 * Does nothing here, whereas the real SDK downloads online parameters, so only preferences
	 * written by tests apply.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static void setAutoLocation(boolean enabled) {
	}

	/** The string stored under key in the "umeng_online_config" preferences, or "" when absent. */
	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
