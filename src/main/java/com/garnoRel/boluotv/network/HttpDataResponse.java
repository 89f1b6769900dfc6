/*
 * Callback contract for a pooled request: parseResult gets the body on the worker thread, then one
 * finish or fail callback follows on the UI thread.
 */
package com.garnoRel.boluotv.network;

import org.json.JSONException;

public interface HttpDataResponse {
	abstract void requestDidFinishLoad(int resultCode,Object data);
	abstract void requestDidFailLoad(int resultCode,String data, int httpReturnCode);
	abstract void parseResult(String result, HttpInfo mHttpInfo)  throws JSONException;
}
