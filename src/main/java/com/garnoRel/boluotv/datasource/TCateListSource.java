/*
 * Fetches a paged video list whose filters come from the public string fields. sendList resets to
 * page 0 and requests with the refresh tag, and loadMoreItems advances the page and requests with
 * the load-more tag. Both encode the filters through tagToParam into videoList's query.
 * parseContent then reads the array at content.content, replacing items on refresh and appending
 * on load more, and fitItems decides whether another page may exist.
 */
package com.garnoRel.boluotv.datasource;

import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCateListSource extends ListDataSource   {

    public String videoTag  = "";
    public String type      = "";
    public String cate      = "";
    public String path      = "";
    /**
     * order defaults to "1", so it is sent unless cleared.
     */
    public String order     = "1";
    public String word      = "";
    public String keywords  = "";
    
    public TCateListSource(DataSourceDelegate _delegate) {
        super(_delegate);
        // Here the envelope's content is an object that holds its own content array.
        isContentArray = false;
    }

    private void addToJson(JSONObject jData, String strName, String strValue) throws JSONException {
        // Empty values are skipped, so a field reset to "" drops out of the query instead of being
        // sent blank.
        if (strValue.length() > 0) {
            jData.put(strName, strValue);
        }    
    }

    private String tagToParam() {
        String strCode = "";
        try {
            JSONObject jData = new JSONObject();
            // page and size go out as strings, with page counting from 0; the second page sends
            // page "1" and size "30".
            jData.put("page", String.format("%d", _nPageIndex));
            jData.put("size", String.format("%d", kListDataSourceLimitCount));
            addToJson(jData, "cat", cate);
            addToJson(jData, "path", path);
            addToJson(jData, "word", word);
            addToJson(jData, "tag", videoTag);
            addToJson(jData, "order", order); 
            addToJson(jData, "type", type);
            
            if (keywords.length() > 0) {
                jData.put("q", keywords);
            } 

            // The JSON text is percent-escaped and every "+" left in it becomes %2B, giving
            // data=<escaped JSON>. If anything throws, the error is logged and "" is returned, so
            // videoList yields /videos?&version=V.
            String strParam = MobileUtil.stringByAddingPercentEscapesUsingEncoding(jData.toString());
            strCode = MobileUtil.stringByAddingPercentEscapesUsingEncoding("data") + "=" + strParam.replaceAll("\\+", "%2B");
        }
        catch(JSONException err) {
            SLog.e(err.getMessage(), err);    
        }
        catch(Exception err) {
            SLog.e(err.getMessage(), err);
        }
        return strCode;
    }

    public void sendList() {
        _nPageIndex = 0;
        tag = ProxyProtocol.URLRequestItemsRefresh;
        // This form always bypasses URLCache; pass URLRequestCachePolicyDefault to the other
        // overload to allow a cached first page.
        send(ProxyProtocol.videoList(tagToParam()), URLRequestCachePolicyNetwork);
    }

    public void sendList(int nCachePolicy) {
        _nPageIndex = 0;
        tag = ProxyProtocol.URLRequestItemsRefresh;
        send(ProxyProtocol.videoList(tagToParam()), nCachePolicy);
    }

    @Override
    public void loadMoreItems() {
        // The page index advances before the query is built, so the first call after sendList asks
        // for page 1.
        _nPageIndex++;
        tag = ProxyProtocol.URLRequestItemsLoadmore;
        send(ProxyProtocol.videoList(tagToParam()), URLRequestCachePolicyNetwork);
    }

    @Override
    public void parseContent(JSONObject jContent) throws JSONException {
        switch(tag) {
            case ProxyProtocol.URLRequestItemsRefresh : {
                items.clear();
                JSONArray listData = jContent.optJSONArray(CONTENT);
                if (listData != null) {
                    for (int i = 0; i < listData.length(); i++) {
                        // optJSONObject returns null for an entry that is not an object, and that
                        // null is added to items.
                        items.add(listData.optJSONObject(i));
                    }
                }
                fitItems(items.size());
            }
            break;

            case ProxyProtocol.URLRequestItemsLoadmore : {
                // Appends to items but passes only this page's length to fitItems: 30 items
                // followed by a page of 12 leaves 42 items and canLoadMore false.
                JSONArray listData = jContent.optJSONArray(CONTENT);
                if (listData != null) {
                    for (int i = 0; i < listData.length(); i++) {
                        items.add(listData.optJSONObject(i));
                    }
                }
                //这个有可能有list为空的情况
                fitItems(listData != null ? listData.length() : 0);
            }
            break;

            default:
            break;
        }
    }
}
