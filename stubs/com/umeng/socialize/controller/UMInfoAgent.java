/* Stand-in for the Umeng social SDK (not served by any registry), written for this project: tells whether the stand-in login is on. */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMInfoAgent {

	/**
	 * Context is ignored here, unlike the SDK, which reads saved authorization.
	 */
	public static boolean isOauthed(Context context, SHARE_MEDIA media) {
		return UMServiceFactory.sLoggedIn != null && UMServiceFactory.sLoggedInMedia == media;
	}

	public static boolean isLogin(Context context) {
		return UMServiceFactory.sLoggedIn != null;
	}
}
