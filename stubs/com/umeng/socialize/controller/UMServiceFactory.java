/*
 * Stand-in for the Umeng social SDK (not served by any registry), written for this project. No network
 * and no real sign-in: login succeeds only for the account set beforehand with
 * UMServiceFactory.setAccount(userName, iconUrl, platform); setAccount(null, null, null) removes it.
 * Every call of setAccount also ends the current login. Login state and comments are process-wide.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.LoginAccount;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMServiceFactory {

	/** The account a login accepts, or null when login fails. */
	static LoginAccount sAccount;
	/** The logged-in account and its platform, or null when nobody is logged in. */
	static LoginAccount sLoggedIn;
	static SHARE_MEDIA sLoggedInMedia;
	/** Comments per entity descriptor, newest first. */
	static Map<String, List<UMComment>> sComments = new HashMap<String, List<UMComment>>();

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService(descriptor);
	}

	/** Sets the account the next login accepts (null userName: none) and logs out. */
	public static void setAccount(String userName, String iconUrl, String platform) {
		sAccount = userName == null ? null : new LoginAccount(userName, iconUrl, platform);
		sLoggedIn = null;
		sLoggedInMedia = null;
	}

	static List<UMComment> comments(String descriptor) {
		List<UMComment> list = sComments.get(descriptor);
		if (list == null) {
			list = new ArrayList<UMComment>();
			sComments.put(descriptor, list);
		}
		return list;
	}
}
