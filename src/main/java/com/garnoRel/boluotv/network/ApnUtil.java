/*
 * Picks the HTTP proxy for outgoing requests from the network state kept by NetStatusReceiver and
 * the system proxy settings.
 */
package com.garnoRel.boluotv.network;

import android.content.Context;

import com.garnoRel.boluotv.system.NetStatusReceiver;

import org.apache.http.HttpHost;

/**
 * Proxy of the current access point: on a mobile network with a proxy set, requests go through
 * it; otherwise they go direct.
 */
public class ApnUtil {

	/**
	 * @return the proxy host, or null for a direct connection
	 */
	@SuppressWarnings("deprecation")
	public static HttpHost getHttpHost(Context context) {
		// 2 is NetStatusReceiver's mobile state; on wifi or with no network the proxy is ignored.
		// The state is only as current as the last connectivity broadcast.
		if (NetStatusReceiver.netStatus == 2) {
			String strHost = android.net.Proxy.getHost(context);
			int nPort = android.net.Proxy.getPort(context);
			// A blank host or a non-positive port means no proxy is set.
			if (strHost != null && strHost.length() > 0 && nPort > 0) {
				return new HttpHost(strHost, nPort);
			}
		}
		return null;
	}
}
