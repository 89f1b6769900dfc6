/* Stand-in for the Umeng social SDK (not served by any registry), written for this project: one comment; mDt is epoch milliseconds. */
package com.umeng.socialize.bean;

public class UMComment {

	public String mText;
	public String mUname;
	public String mUserIcon;
	public long mDt;
}
