/*
 * Flattens a JSON array of groups into the single inherited items list, putting each group's
 * header row before its members. For example, [{name:X, items:[a,b]}, {name:Y}] becomes [headerX,
 * a, b, headerY].
 */
package com.garnoRel.boluotv.datasource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWorldGroupSource extends ListDataSource {

    public TWorldGroupSource(DataSourceDelegate delegate) {
        super(delegate);
    }

    @Override
    public void parseContentArray(JSONArray jContent) throws JSONException {
        // Responses with any other tag are ignored and items stays unchanged.
        switch (tag) {
            case ProxyProtocol.URLRequestItemsRefresh: {
                items.clear();
                for(int i=0;i<jContent.length();i++) {
                    JSONObject objItem = jContent.getJSONObject(i);
                    groupToList(objItem);
                }
                fitItems(items.size());
                break;
            }
        }
    }

    /**
     * Appends one group to items. The header is a new object with only name, type and the "header"
     * marker, which lets rows be told apart from member items.
     */
    private void groupToList(JSONObject objData) throws JSONException {
        JSONObject objHeader = new JSONObject();
        // optString turns a missing name or type into an empty string rather than throwing.
        objHeader.put("name", objData.optString("name"));
        objHeader.put("type", objData.optString("type"));
        objHeader.put("header", "header");
        items.add(objHeader);

        JSONArray listObj = objData.optJSONArray("items");
        // a group without an items array is only its header row
        for(int i=0;listObj != null && i<listObj.length();i++) {
            JSONObject objItem = listObj.getJSONObject(i);
            items.add(objItem);
        }
    }
}
