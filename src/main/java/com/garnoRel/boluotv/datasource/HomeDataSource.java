/*
 * Loads two lists, index_hot and index_flash, from one content object. On the refresh tag,
 * parseContent fills the inherited items from index_hot and flashItems from index_flash. Both
 * arrays are required, so a missing one throws JSONException, and any other tag leaves both lists
 * unchanged.
 */
package com.garnoRel.boluotv.datasource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataSource extends ListDataSource {

    public List<JSONObject> flashItems = new ArrayList<JSONObject>();

    public HomeDataSource(DataSourceDelegate _delegate) {
        super(_delegate);
        // Undoes the array mode set by ListDataSource, so parseResult passes the content object to
        // parseContent.
        isContentArray = false;
    }

    @Override
    public void parseContent(JSONObject jContent) throws JSONException {
        switch (tag) {
            case ProxyProtocol.URLRequestItemsRefresh : 
                items.clear();
                JSONArray list = jContent.getJSONArray("index_hot");
                for (int i = 0; i < list.length(); i++) {
                    items.add(list.getJSONObject(i));
                }
                fitItems(items.size());

                JSONArray listFlash = jContent.getJSONArray("index_flash");
                flashItems.clear();
                for (int i = 0; i < listFlash.length(); i++) {
                    flashItems.add(listFlash.getJSONObject(i));
                }
                
        }
    }
}
