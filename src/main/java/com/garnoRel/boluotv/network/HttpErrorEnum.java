package com.garnoRel.boluotv.network;

/**
 * Integer error and status codes; HttpDataRequestPool compares a non-200 HTTP status against
 * several of them to pick the error message it reports.
 */
public class HttpErrorEnum {
	public final static int NET_ERROR_NO_CONNECT = 2;
	public final static int NET_ERROR_HTTP = 4;	
	public final static int NET_ERROR_REQUEST_TIMEOUT = 5;
	public final static int NET_ERROR_URL_ILLEAGLE = 6;
	public final static int NET_STATUS_OK = 1;
	public final static int XAUTH_ERROR_NO_REGISTER = 3;
	public final static int OUT_OF_MEMORY = 7; 
	public final static int NET_ERROR_DATA = 8;
}
