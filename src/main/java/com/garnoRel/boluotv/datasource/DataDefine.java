/*
 * Shared constants with no behavior: string keys and int codes that other code reads directly.
 * Several keys share a value, so two differently named constants can address the same entry.
 * Changing one value changes it for every user at once.
 */
package com.garnoRel.boluotv.datasource;

public class DataDefine {
    /**
     * kJSONLIST is all lowercase while kJSONDATA and kJSONITEM use mixed case, and keys match only
     * in exact case.
     */
    public static final String kJSONDATA        = "jsonData";
    public static final String kJSONLIST        = "jsonlist";
    public static final String kJSONITEM        = "jsonItem";
    //跳播放
    public static final String kPlayUrl         = "playUrl";
    public static final String kEpisodeId       = "episode";
    public static final String kPlayTime        = "playtime";
    /**
     * kPLAYURL ("playurl") and kPlayUrl ("playUrl") differ only in letter case, and Java string
     * keys compare case-sensitively, so they are two distinct keys.
     */
    public static final String kPLAYURL         = "playurl";
    public static final String kPLAYTITLE       = "playtitle";
    public static final String kSEARCHRSTRING   = "searchstring";
    public static final String kDeleteMark      = "deletemark";
    public static final String kWEBVIEWDATA     = "webViewdata";
    public static final String kWebViewMessage  = "webViewmsg";
    public static final String kLoctionPlay     = "kLoctionPlay";
    public static final String kLivePlay        = "kLivePlay";
    


    // flash
    public static final String kFlashTitle      = "title";
    public static final String kSmallImage      = "sImage";
    public static final String kDramaMark       = "DramaMark";


    //activty title
    public static final String kActivityTitle   = "ActivityTitle ";
    /**
     * kGalleryTitle holds "title", the same string as kFlashTitle.
     */
    public static final String kGalleryTitle    = "title";
    public static final String kDistrictId      = "districtId";

    // 视频详情
    public static final String kVideoId         = "id";
    public static final String kVideoName       = "name";
    public static final String kVideoCover      = "cover";
    public static final String kVideoUpdate     = "update";
    /**
     * kVideoSite holds "content", the same string as DataSource.CONTENT.
     */
    public static final String kVideoSite       = "content";
    public static final String kVideoRecmd      = "recommends";
    public static final String kVideoIntro      = "intro";
    public static final String kVideoPlayNum    = "playNum";

    public static final String kVideoLike       = "similars";
    //news的id就是videoId
    public static final String kVideoDataId     = "videoId";

    public static final String kVideoUrl        = "url";
    public static final String kVideoCateId     = "cateId";
    public static final String kVideoPlayUrl    = "videoplayUrl";

    //新视频播放地址
    public static final String kPLAY_SECOND_URL = "play_second_url";

    /**
     * kVideoDes and kWorldBrief both hold "brief".
     */
    public static final String kVideoDes        = "brief";

    public static final String kVideoType       = "type";


    //世界杯
    public static final String kWorldItems      = "items";
    public static final String kWorldHeader     = "header";
    /**
     * kWorldId and kWorldType hold the same strings as kVideoId ("id") and kVideoType ("type").
     */
    public static final String kWorldId         = "id";
    public static final String kWorldType       = "type";
    public static final String kWorldSupportState      = "supportState";
    
    public static final String kWorldName       = "name";
    public static final String kWorldBrief      = "brief";
    public static final String kWorldImage      = "image";
    public static final String kWorldLiveId      = "liveId";
    public static final String kWorldCount      = "count";
    public static final String kWorldVideoUrl   = "videoUrl"; //活动连接

    public static final String kWorldPlayTime    = "playTime";
    /**
     * kWorldPlayUrl holds "playUrl", the same string as kPlayUrl. kWorldPlayTime ("playTime")
     * differs only in case from kPlayTime ("playtime").
     */
    public static final String kWorldPlayUrl    = "playUrl";

    /**
     * The First and Second groups mirror each other, with one key per side for each of name,
     * score, support and url.
     */
    public static final String kWorldFirstName  = "firstName";
    public static final String kWorldFirstScore = "firstScore";
    public static final String kWorldFirstSupport = "firstSupport";
    public static final String kWorldFirstUrl   = "firstUrl";

    public static final String kWorldSecondName = "secondName";
    public static final String kWorldSecondScore = "secondScore";
    public static final String kWorldSecondSupport = "secondSupport";
    public static final String kWorldSecondUrl  = "secondUrl";




    //电影详细的
    public static final String kMovieScore      = "rating";
    public static final String kMovieYear       = "year";
    public static final String kMovieStarring   = "actors";
    public static final String kMovieLocation   = "districts";
    public static final String kTVDirector      = "director";
    public static final String kMovieType       = "kinds";


    public static final int MAX_SHOW_COL        = 3;
    //电影类型
    public static final int VT_SPECIAL          = 1;
    /**
     * The VT_ codes run from 1 to 4 with 0 unassigned, so an int field left at Java's default of 0
     * matches none of them.
     */
    public static final int VT_MOVIE            = 2;
    public static final int VT_FLASH            = 3;
    public static final int VT_VIDEO            = 4;


    //主页分类
    public static final int CATE_TOP            = 0;
    /**
     * CATE_TOP is 0, the same value as an unset int field; codes 1 and 6 to 20 are not assigned
     * here.
     */
    public static final int CATE_MOVIES         = 2;
    public static final int CATE_TV             = 3;
    public static final int CATE_VARIETY        = 4;
    public static final int CATE_ANIME          = 5;

    public static final int CATE_WELFARE        = 21;


}
