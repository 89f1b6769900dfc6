package com.garnoRel.boluotv.datasource;

import org.json.JSONObject;

/**
 * Event codes passed as nEvent to onEventVideoItem.
 */
public interface IVideoItemDelegate {
    public static final int kPlayItem          = 0x00;    //回调播放
    public static final int kDramaListItem     = 0x01;    //回调分集 , param1 当前分集列表, param2 当前选中的分集Item
    public static final int kOpenBrief         = 0x02;    //回调打开简介 , param1 当前分集列表, param2 当前选中的分集Item

    public void onSiteItemChanged(int nIndex, JSONObject DramaItemData); //切换集数 param1为index , param2为DramaItemData
    public void onEventVideoItem(int nEvent, JSONObject param1, JSONObject param2);
}
