/* Stand-in for the Umeng social SDK (not served by any registry), written for this project: an SSO handler; login here is synchronous, so the callback does nothing. */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	/** The activity request code whose result this handler takes. */
	public abstract int getRequestCode();

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
