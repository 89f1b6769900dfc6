/*
 * Builds one shared Apache HttpClient when the class loads. It has only the plain http scheme on
 * port 80, 30-second connect and read timeouts, and a 5-second wait for a pooled connection, and
 * it uses a thread-safe connection manager so threads can share it. Each getHttpClient call sets
 * the default proxy of that shared client from ApnUtil and returns the same instance. The proxy
 * chosen by the most recent caller therefore applies to every user of the client.
 */
package com.garnoRel.boluotv.network;

import android.content.Context;

import com.garnoRel.boluotv.system.AppUtil;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientUtil {

	/**
	 * Milliseconds to wait for data on an open socket: 30 * 1000 = 30000.
	 */
	public static final int DEFAULT_HTTP_SO_TIMEOUT = 30 * 1000;

	public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 30 * 1000;

	/**
	 * Milliseconds to wait for a free connection from the manager's pool.
	 */
	public static final long DEFAULT_HTTP_CONNMGR_TIMEOUT = 5 * 1000;

	static HttpClient httpClient; 
	static {

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// No other scheme is registered, so a request to any other scheme finds no entry in this
		// registry.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		HttpParams httpParams = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParams,
				DEFAULT_HTTP_CONNECT_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParams,
				DEFAULT_HTTP_SO_TIMEOUT);
		ConnManagerParams.setTimeout(httpParams,
				DEFAULT_HTTP_CONNMGR_TIMEOUT);

		ThreadSafeClientConnManager tsccm = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		httpClient = new DefaultHttpClient(tsccm, httpParams); 
	}
	public static HttpClient getHttpClient() {

		Context context = AppUtil.getInstance().getApplicationContext();
		HttpHost httpHost = ApnUtil.getHttpHost(context);
		
		// This parameter name is the default-proxy route setting of the Apache client; it changes
		// the shared params for all threads.
		httpClient.getParams().setParameter("http.route.default-proxy",
				httpHost);
		return httpClient;
	}
	public static HttpClient getHttpClient(Context cnt) {

		HttpHost httpHost = ApnUtil.getHttpHost(cnt);
		
		httpClient.getParams().setParameter("http.route.default-proxy",
				httpHost);
		return httpClient;
	}
	public static void closeExpiredConn() {
		// Goes through getHttpClient, so it also resets the proxy before closing pooled
		// connections whose keep-alive has expired.
		ClientConnectionManager ccm = getHttpClient().getConnectionManager();
		if (null != ccm) {
			ccm.closeExpiredConnections();
		}
	}
	public static void closeExpiredConn(Context cnt) {
		ClientConnectionManager ccm = getHttpClient(cnt).getConnectionManager();
		if (null != ccm) {
			ccm.closeExpiredConnections();
		}
	}
}
