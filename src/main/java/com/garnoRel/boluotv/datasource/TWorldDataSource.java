/*
 * Parses a refresh response object into two lists. Its "datas" array becomes the inherited items,
 * and its "recommends" array becomes flashItems.
 */
package com.garnoRel.boluotv.datasource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWorldDataSource extends ListDataSource {
    public List<JSONObject> flashItems = new ArrayList<>();

    public TWorldDataSource(DataSourceDelegate delegate) {
        super(delegate);
        // The response is a JSON object, which the parseContent override reads.
        isContentArray = false;
    }

    @Override
    public void parseContent(JSONObject jContent) throws JSONException {
        // Only refresh responses are handled; any other tag leaves both lists unchanged.
        switch(tag) {
            case ProxyProtocol.URLRequestItemsRefresh: {
                items.clear();
                JSONArray list = jContent.getJSONArray("datas");
                for(int i=0; i< list.length();i++) {
                    items.add(list.getJSONObject(i));
                }
                fitItems(items.size());

                // If "recommends" is missing, getJSONArray throws after items has already been
                // refilled.
                JSONArray listFlash = jContent.getJSONArray("recommends");
                flashItems.clear();
                for (int i=0; i< listFlash.length();i++) {
                    flashItems.add(listFlash.getJSONObject(i));
                }
                break;
            }
        }
    }
}
