package com.garnoRel.boluotv.download;

import java.io.Serializable;
import java.util.List;

/**
 * The fixed serialVersionUID keeps stored instances readable after compatible changes to the
 * class.
 */
public class TLoaderInfo implements Serializable{
	private static final long serialVersionUID = 318139255292230597L;
	private int episodeId = 0;
	private int videoId;
	private String videoName;
	private String playUrl;
	public String videoCover;
	public String videoKey;
	public String downloadUrl = null;
	// file type
	public static final int VideoNone = 0xffffffff;
	public static final int VideoM3u8Tag = 	0;
	public static final int VideoM3u8TSTag	=	1;
	public static final int VideoMp4Tag = 	2;

	// download state	
	public static final int dsError = 	0;
	public static final int dsLoading = 1;
	public static final int dsFinish = 	2;
	public static final int dsWait = 	3;
	public static final int dsPause = 	4;
	public static final int dsLink = 	5;
	
	/**
	 * New items start in dsWait, not dsLoading.
	 */
	public int state = dsWait;
	public int downloadTag = VideoNone;
	// cache 	
	public List<String> listItem = null;							// for M3u8
	public int nIndexDownload = 0;	
	// download
	public float percent = 0;
	public long fileSize = 0;
	public long totalCurrentSize = 0;
	// playback
	public String loctionPlayUrl = null;
	/**
	 * @return the episodeId
	 */
	public int getEpisodeId() {
		return episodeId;
	}
	/**
	 * @param episodeId the episodeId to set
	 */
	public void setEpisodeId(int episodeId) {
		this.episodeId = episodeId;
	}
	/**
	 * @return the videoId
	 */
	public int getVideoId() {
		return videoId;
	}
	/**
	 * @param videoId the videoId to set
	 */
	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
	/**
	 * @return the playUrl
	 */
	public String getPlayUrl() {
		return playUrl;
	}
	/**
	 * @param playUrl the playUrl to set
	 */
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	/**
	 * @return the videoName
	 */
	public String getVideoName() {
		return videoName;
	}
	/**
	 * @param videoName the videoName to set
	 */
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	private int videoDataId;
	/**
	 * @return the videoDataId
	 */
	public int getVideoDataId() {
		return videoDataId;
	}
	/**
	 * @param videoDataId the videoDataId to set
	 */
	public void setVideoDataId(int videoDataId) {
		this.videoDataId = videoDataId;
	}
}
