/* Stand-in for the Umeng social SDK (not served by any registry), written for this project: holds the SSO handlers by request code. */
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class UMSocialConfig {

	private Map<Integer, UMSsoHandler> mHandlers = new HashMap<Integer, UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		mHandlers.put(handler.getRequestCode(), handler);
	}

	/** The handler answering to requestCode, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return mHandlers.get(requestCode);
	}
}
