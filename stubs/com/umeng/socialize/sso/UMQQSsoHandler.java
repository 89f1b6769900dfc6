/* Stand-in for the Umeng social SDK (not served by any registry), written for this project: the QQ SSO handler. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5658;

	public UMQQSsoHandler(Activity activity) {
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
