/*
 * Base class that loads one JSON resource and reports the outcome to a DataSourceDelegate. send
 * builds an HttpInfo with this object as its response handler, then either parses a cached body at
 * once or queues the request in HttpDataRequestPool. parseResult unwraps the server envelope,
 * caches good bodies and hands the content to parseContent or parseContentArray, which subclasses
 * override, then posts success or failure to the UI thread. The public tag field selects the parse
 * branch in subclasses and is the value the delegate receives, so set it before calling send.
 */
package com.garnoRel.boluotv.datasource;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.network.HttpDataRequestPool;
import com.garnoRel.boluotv.network.HttpDataResponse;
import com.garnoRel.boluotv.network.HttpInfo;
import com.garnoRel.boluotv.network.HttpReturnCode;
import com.garnoRel.boluotv.network.URLCache;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.util.SLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSource implements HttpDataResponse{
    /**
     * Network always queues a request; Default first tries URLCache and queues only when no cached
     * body exists for the URL.
     */
    public static final int URLRequestCachePolicyNetwork = 1;
    public static final int URLRequestCachePolicyDefault = 2;
    public final static String CONTENT = "content";
    private final static String ERROR_MARK = "error";
    private final static String ERROR_CODE = "errorCode";
    private final static String ERROR_MESSAGE = "errorMessage";


    public DataSourceDelegate delegate = null;
    /**
     * Set by send when the body comes from URLCache and reset to false on every send; parseResult
     * reads it so a cached body is not stored again.
     */
    public boolean fromCacheDisk = false;
    public JSONObject dataContent = null;
    public JSONArray dataContentList = null;
    /**
     * Chooses whether parseResult reads content as an array (parseContentArray) or as an object
     * (parseContent); subclass constructors set it.
     */
    public boolean isContentArray = false;

    public int tag = 0;

    public DataSource() {
        delegate = null;
    }

    public DataSource(DataSourceDelegate _delegate) {
        delegate = _delegate;
    }

    public String getMessage(int res) {
        return AppUtil.getInstance().getString(res);
    }

    /**
     * Delegate calls are posted to the UI thread and the null check runs there, so a delegate
     * cleared before the runnable runs is not called.
     */
    public void onRecvError(final int nTag, final String msg, final int httpReturnCode) {
        AppUtil.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.OnDidFailLoad(tag, msg, httpReturnCode);
                }
            }
        });
    }

    public void onRecvOK(final int nTag) {
        AppUtil.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.OnDidFinishLoad(nTag);
                }
            }
        });
    }

    public void send(String url) {
        send(url, URLRequestCachePolicyDefault);
    }

    public void send(String url, int nCachePolicy) {
        HttpInfo hInfo = new HttpInfo(url, AppUtil.getInstance().userAgnetData, this);
        fromCacheDisk = false;

        // With a cached body the parse runs synchronously on the calling thread, but the delegate
        // is still notified through the UI thread.
        if (   nCachePolicy == URLRequestCachePolicyDefault
            && URLCache.shareDoc().hasDataForURL(url)) {
            fromCacheDisk = true;
            // Any exception from parsing the cached body, including a NumberFormatException from
            // the error code, is logged and reported as ERROR_JSON_EXCEPTION.
            try {
                parseResult(URLCache.shareDoc().dataForURL(url), hInfo);
            }
            catch(JSONException err) {
                SLog.e(err.getMessage(), err);
                onRecvError(tag, getMessage(R.string.string_http_data_fail), HttpReturnCode.ERROR_JSON_EXCEPTION);
            }
            catch(Exception err) {
                SLog.e(err.getMessage(), err);
                onRecvError(tag, getMessage(R.string.string_http_data_fail), HttpReturnCode.ERROR_JSON_EXCEPTION);
            }
        }
        else {
            HttpDataRequestPool.getInstance().addTask(hInfo);
        }
    }

    public void parseContent(JSONObject jContent) throws JSONException {
        dataContent = jContent;
    }

    public void parseContentArray(JSONArray jContent) throws JSONException {
    }

    @Override
    public void parseResult(String json, HttpInfo httpInfo) throws JSONException {
        // Expects an envelope such as {"error":false,"content":...}. A body with no error key is a
        // service failure, and a body that is not a JSON object throws JSONException to the
        // caller.
        JSONObject jObj = new JSONObject(json);
        if (jObj.has(ERROR_MARK)) {
            boolean bErr = jObj.getBoolean(ERROR_MARK);
            if (bErr) {
                // errorMessage and errorCode must both be present or getString throws. A JSON null
                // errorCode leaves nCode at 0, and a non-numeric one throws NumberFormatException.
                String strMsg = jObj.getString(ERROR_MESSAGE);
                String strCode = jObj.getString(ERROR_CODE);
                int nCode = 0;
                if (!jObj.isNull(ERROR_CODE)) {
                    nCode = Integer.parseInt(strCode);
                }
                onRecvError(tag, strMsg, nCode);
            }
            else {
                // The body is cached as soon as error is false, before its content is checked.
                if (!fromCacheDisk) {
                    URLCache.shareDoc().storeDataForURL(json, httpInfo.getUrl());
                }
                if (isContentArray) {
                    dataContentList = jObj.optJSONArray(CONTENT);
                    // Content that is missing or not an array ends the load as ERROR_SERVICE_FAIL
                    // and skips onRecvOK.
                    if (dataContentList == null) {
                        onRecvError(tag, getMessage(R.string.string_http_data_fail), HttpReturnCode.ERROR_SERVICE_FAIL);
                        return;
                    }
                    parseContentArray(dataContentList);
                }
                else {
                    // ContentData is null when content is missing or not an object, and it is
                    // passed on unchanged.
                    JSONObject ContentData = jObj.optJSONObject(CONTENT);
                    parseContent(ContentData);
                }
                // onRecvOK runs only after the subclass parse returns without throwing.
                onRecvOK(tag);
            }
        }
        else {
            onRecvError(tag, getMessage(R.string.string_http_data_fail), HttpReturnCode.ERROR_SERVICE_FAIL);
        }
    }

    @Override
    public void requestDidFinishLoad(int nTag, Object data) {
    }

    @Override
    public void requestDidFailLoad(int nTag, String data, int code) {
        // Forwards data and code unchanged, tagged with the current tag field.
        onRecvError(tag, data, code);
    }
}
