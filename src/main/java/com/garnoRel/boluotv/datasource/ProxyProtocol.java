/*
 * Builds request URLs and holds the tag codes that DataSource.tag carries to choose a parse
 * branch. Every builder on BASE_URL appends a version query parameter from
 * MobileUtil.getVersionName, while the LIVE_URL builders append none. Path pieces such as ids are
 * inserted as given.
 */
package com.garnoRel.boluotv.datasource;

import com.garnoRel.boluotv.util.MobileUtil;

public class ProxyProtocol {
	/**
	 * The catalog and live servers. The system properties boluotv.base_url and boluotv.live_url
	 * point a run at other servers.
	 */
	public static final String BASE_URL = System.getProperty("boluotv.base_url", "http://203.0.113.10");
	public static final String LIVE_URL = System.getProperty("boluotv.live_url", "http://203.0.113.20");

	public static final int URLRequestInvalid       = -1;
	/**
	 * Refresh (0) and Loadmore (1) are the tags that ListDataSource and TCateListSource switch on;
	 * Invalid is -1.
	 */
	public static final int URLRequestItemsRefresh  = 0;
	public static final int URLRequestItemsLoadmore = 1;

	public static final int URLRequestLeTvData      = 2;
	public static final int URLRequestLeTvTime      = 3;
	public static final int URLRequestLeTvResource  = 4;
	public static final int URLRequestLeTvUrl       = 5;

	public static final int URLRequestSuppertLeft  = 6;
	public static final int URLRequestSuppertRight = 7;

    public static String getHomeTimeline() {
        return BASE_URL + "/android/index?version="+MobileUtil.getVersionName();
    }

    public static String getVideoDetail(String strId) {
        return BASE_URL + "/video/" + strId + "?version="+MobileUtil.getVersionName();
    }

    public static String videoSites(String strVideoId, String strItemId) {
        return BASE_URL + "/video/" + strVideoId + "/site/"+ strItemId + "?version="+MobileUtil.getVersionName();
    }

    public static String getCategory() {
        return BASE_URL + "/category?version="+MobileUtil.getVersionName();
    }

    /**
     * strData must already be an escaped query string without a leading "?"; for example, data=X
     * yields BASE_URL/videos?data=X&version=V.
     */
    public static String videoList(String strData) {
        return BASE_URL + "/videos?" + strData + "&version="+MobileUtil.getVersionName();
    }

    public static String getTopCate(String strType) {
        return BASE_URL + "/top/" + strType + "?version="+MobileUtil.getVersionName();
    }

    public static String getSearchTop() {
        return BASE_URL + "/search/top?version="+MobileUtil.getVersionName();
    }

    /**
     * Uses a fixed host, so the boluotv.base_url property does not change this URL.
     */
    public static String getNotices() {
        return "http://notices.example" + "?version="+MobileUtil.getVersionName();
    }

    public static String getWorldList() {
        return LIVE_URL + "/lives";
    }

    public static String getWCDetail(String strId) {
        return LIVE_URL + "/live/"+strId;
    }

    public static String getWorldGroupList(int nType) {
        return LIVE_URL + "/live/type/"+nType;
    }

    /**
     * The id is formatted with %d, so nId 7 and strType "t" give LIVE_URL/live/7/support/t.
     */
    public static String supportWC(int nId, String strType) {
        String strFmt = String.format(LIVE_URL + "/live/%d/support/%s", nId, strType);
        return strFmt;
    }


}
