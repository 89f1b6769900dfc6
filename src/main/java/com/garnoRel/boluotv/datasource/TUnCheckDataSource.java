/*
 * Accepts any non-empty body as is. parseResult skips the envelope check and caching, stores the
 * raw text in jsonContext and reports success, while an empty body reports ERROR_JSON_EXCEPTION.
 */
package com.garnoRel.boluotv.datasource;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.network.HttpInfo;
import com.garnoRel.boluotv.network.HttpReturnCode;
import com.garnoRel.boluotv.util.MobileUtil;

import org.json.JSONException;

public class TUnCheckDataSource extends DataSource {
    /**
     * Holds the last accepted body; a later failed load does not clear it.
     */
    public String jsonContext = null;

    public TUnCheckDataSource(DataSourceDelegate _delegate) {
        super(_delegate);
    }

    @Override
    public void parseResult(String json, HttpInfo httpInfo) throws JSONException {
        if (MobileUtil.isEmptyString(json)) {
            onRecvError(tag, getMessage(R.string.string_http_data_fail), HttpReturnCode.ERROR_JSON_EXCEPTION);
        }
        else {
            jsonContext = json;
            onRecvOK(tag);
        }
    }
}
