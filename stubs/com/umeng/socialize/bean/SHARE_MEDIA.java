/* Stand-in for the Umeng social SDK (not served by any registry), written for this project: the sign-in platforms. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only QQ here; the SDK's enum names many more platforms.
	 */
	QQ
}
