package com.garnoRel.boluotv.datasource;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.network.HttpInfo;
import com.garnoRel.boluotv.network.HttpReturnCode;
import com.garnoRel.boluotv.util.MobileUtil;

import org.json.JSONException;

/**
 * Unwraps a callback-wrapped body. Only the first "(" and the last ")" are used, and the envelope
 * is neither parsed nor cached.
 */
public class TUnDataSource extends DataSource {
    public String jsonContext = null;

    public TUnDataSource(DataSourceDelegate _delegate) {
        super(_delegate);
    }

    @Override
    public void parseResult(String json, HttpInfo httpInfo) throws JSONException {
        if (MobileUtil.isEmptyString(json)) {
            onRecvError(tag, getMessage(R.string.string_http_data_fail), HttpReturnCode.ERROR_JSON_EXCEPTION);
        }
        else {
            // take the payload between the first "(" and the last ")"
            int nStart = json.indexOf("(");
            if (nStart != -1) {
                int nEnd = json.lastIndexOf(")");
                if (nEnd > nStart) {
                    // For example, cb({"a":"(1)"}) yields {"a":"(1)"}: a ')' inside a string does
                    // not end the payload.
                    jsonContext = json.substring(nStart+1, nEnd);
                    onRecvOK(tag);
                    return;
                }
            }
            onRecvError(tag, getMessage(R.string.string_http_data_fail), HttpReturnCode.ERROR_JSON_EXCEPTION);
        }
    }
}
