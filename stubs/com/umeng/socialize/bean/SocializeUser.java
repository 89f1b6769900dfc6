/* Stand-in for the Umeng social SDK (not served by any registry), written for this project: the user getUserInfo answers with. */
package com.umeng.socialize.bean;

public class SocializeUser {

	public LoginAccount mLoginAccount;

	public SocializeUser(LoginAccount account) {
		mLoginAccount = account;
	}
}
