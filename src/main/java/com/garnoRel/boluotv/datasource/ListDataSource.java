/*
 * Base for paged lists of JSON objects. By default parseResult reads content as an array, and a
 * refresh replaces items with its entries. fitItems records the last page's size and sets
 * canLoadMore.
 */
package com.garnoRel.boluotv.datasource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDataSource extends DataSource  {
    public List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Static and not final, so it is shared by every instance. canLoadMore is true only when a
     * page holds exactly this many entries: 30 gives true, 29 gives false.
     */
    public static int kListDataSourceLimitCount = 30;

    public boolean canLoadMore = false;

    int _nCurPageCount = 0;
    int _nPageIndex = 0;
    
    public ListDataSource(DataSourceDelegate _delegate) {
        super(_delegate);
        isContentArray = true;
    }

    @Override
    public void parseContentArray(JSONArray jContent) throws JSONException {
        switch (tag) {
            case ProxyProtocol.URLRequestItemsRefresh : {
                items.clear();
                for (int i = 0; i < jContent.length(); i++) {
                    items.add(jContent.getJSONObject(i));
                }
                fitItems(items.size());
            }
            break;

            default:
            break;
        }
    }

    public void fitItems(int nCount) {
        _nCurPageCount = nCount;
        canLoadMore = (kListDataSourceLimitCount == _nCurPageCount);
    }

    public void loadMoreItems() {

    }
}
