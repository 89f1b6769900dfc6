/*
 * Integer status codes, numbered 100 to 108, for the network layer; ImageRequestPool passes
 * ERROR_NET_ACCESS to its failure callbacks for every kind of image failure.
 */
package com.garnoRel.boluotv.network;

public class HttpReturnCode {
	// 共通
	public static final int STATUS_OK = 100;
	public static final int STATUS_OK_NOMORE_ITEM = 101;
	
	public static final int ERROR_NO_NET = 102;
	public static final int ERROR_NET_ACCESS = 103;
	//网络访问逻辑失败
	public static final int ERROR_SERVICE_FAIL = 104;
	public static final int ERROR_JSON_EXCEPTION = 105;
	public static final int ERROR_LOCAL_ERROR = 106;
	public static final int ERROR_OOM = 107;
	public static final int ERROR_URL_NULL = 108;
}
