/*
 * Updates a static network state on each connectivity broadcast; ApnUtil reads it to decide on a
 * proxy.
 */
package com.garnoRel.boluotv.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the network state that the request pools check: 0 no network, 1 wifi or other, 2 mobile.
 */
public class NetStatusReceiver extends BroadcastReceiver {
	/**
	 * Stays 0, no network, until the first broadcast arrives.
	 */
	public static int netStatus = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as up, so the state can be 1 or 2 before
		// traffic flows.
		if (info == null || !info.isConnectedOrConnecting()) {
			netStatus = 0;
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			netStatus = 2;
		} else {
			netStatus = 1;
		}
	}
}
