/* Stand-in for the Umeng social SDK (not served by any registry), written for this project: the signed-in account. */
package com.umeng.socialize.bean;

public class LoginAccount {

	private final String mUserName;
	private final String mIconUrl;
	private final String mPlatform;

	public LoginAccount(String userName, String iconUrl, String platform) {
		mUserName = userName;
		mIconUrl = iconUrl;
		mPlatform = platform;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getAccountIconUrl() {
		return mIconUrl;
	}

	public String getPlatform() {
		return mPlatform;
	}
}
