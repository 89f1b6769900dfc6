/*
 * Disk cache of named stores, where each name gets one folder under the app's cache directory and
 * each URL's entry is a file named by the MD5 hex of that URL. The JSON store treats text as valid
 * for 24 hours from the file's modification time; the image store keeps compressed bitmaps with no
 * age check. getInstance keeps one object per name.
 */
package com.garnoRel.boluotv.network;

import android.graphics.Bitmap;

import com.garnoRel.boluotv.util.FileUtil;
import com.garnoRel.boluotv.util.ImageUtil;
import com.garnoRel.boluotv.util.MobileUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 网络请求的接口的本地缓存
 */
public class URLCache {
	public static final String IMAGE_CACHE_NAME = "imageCache";
	public static final String DATA_CACHE_NAME = "jsonCache";
	/**
	 * Read and written only inside the synchronized getInstance.
	 */
	private static final Map<String, URLCache> gMap = new HashMap<String, URLCache>();
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, one day; the int product fits below 2^31. Public and not
	 * final, so other code may change it.
	 */
	public static long DEFAULT_CACHE_INVALIDATION_AGE = 24 * 3600 * 1000;

	public static synchronized URLCache getInstance(String strName) {
		URLCache urlCache = gMap.get(strName);
		if (urlCache == null) {
			urlCache = new URLCache(strName);
			gMap.put(strName, urlCache);
		}
		return urlCache;
	}

	public static URLCache shareImage() {
		return getInstance(IMAGE_CACHE_NAME);
	}

	public static URLCache shareDoc() {
		return getInstance(DATA_CACHE_NAME);
	}

	private String _strCacheName;

	public URLCache(String strName) {
		_strCacheName = strName;
	}

	/**
	 * 删除所有的cache
	 */
	public void clearCache() {
		//删除json文件夹
		String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kCacheDir) + "/" + DATA_CACHE_NAME;
		// Deletes the folders of both fixed stores whatever this instance's name is; stores under
		// any other name are left alone.
		if (FileUtil.fileExists(strFilePath))
			FileUtil.deleteFile(strFilePath);
		
		//删除图片文件夹
		strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kCacheDir) + "/" + IMAGE_CACHE_NAME;
		if (FileUtil.fileExists(strFilePath))
			FileUtil.deleteFile(strFilePath);
	}

	/**
	 * 获取文件存储完整路径
	 * 
	 * @param strUrl
	 *            缓存URL路径
	 * @return URL对应的完整路径
	 */
	private String cachePathForURL(String strUrl) {
		// md5Hex gives 32 hex characters, so every URL maps to a fixed-length file name with no
		// path separators; the same URL in two stores lands in different folders.
		String strFilePath = MobileUtil.getDataCacheDir(MobileUtil.kCacheDir) + "/"
				+ _strCacheName + "/" + DigestUtils.md5Hex(strUrl);
		return strFilePath;
	}

	/**
	 * 存储返回的json数据
	 * 
	 * @param strJson
	 *            json字符串
	 * @param strUrl
	 *            网络请求URL
	 */
	public void storeDataForURL(String strJson, String strUrl) {
		String strPath = cachePathForURL(strUrl);
		// After delete and rewrite the file's new modification time restarts the 24-hour age that
		// hasDataForURL checks.
		if (FileUtil.fileExists(strPath)) {
			FileUtil.deleteFile(strPath);
		}
		FileUtil.json2File(strPath, strJson);
	}
/**
 * 是否存在未过期的json数据的缓存
 * @param strUrl
 * @return
 */
	public boolean hasDataForURL(String strUrl) {
		File file = new File(cachePathForURL(strUrl));
		if(file.exists())
		{
			long lastmodified = file.lastModified();
			Date date=new Date();
			long current = date.getTime();
			long age = current-lastmodified;
			// Example: written 23 hours ago gives 82,800,000 < 86,400,000, so fresh; at exactly 24
			// hours the strict comparison makes it stale, and a future modification time gives a
			// negative age that counts as fresh.
			if(age<DEFAULT_CACHE_INVALIDATION_AGE)
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * 是否存在图片的缓存
	 * @param strUrl
	 * @return
	 */
	public boolean hasImageForURL(String strUrl) {
		File file = new File(cachePathForURL(strUrl));
		// No age check, so image files stay valid until clearCache deletes the folder.
		return file.exists();
	}

	/**
	 * URL得到json字符串
	 * 
	 * @param strUrl
	 * @return
	 */
	public String dataForURL(String strUrl) {
		// Reads regardless of age; only hasDataForURL applies the 24-hour limit.
		return FileUtil.file2Json(cachePathForURL(strUrl));
	}

	/**
	 * URL请求成功后的bitmap存入cache
	 * 
	 * @param bmp
	 * @param strUrl
	 */
	public void storeImage(Bitmap bmp, String strUrl) {
		String strPath = cachePathForURL(strUrl);
		if (FileUtil.fileExists(strPath)) {
			FileUtil.deleteFile(strPath);
		}
		ImageUtil.saveBitmap(bmp, strPath, 80);

	}

	/**
	 * 通过url返回bitmap
	 * 
	 * @param strUrl
	 * @return
	 */
	public Bitmap imageForURL(String strUrl) {
		String strPath = cachePathForURL(strUrl);
		// ImageRequestPool.addTask calls this only after hasImageForURL reported the file present.
		return ImageUtil.FromFileToBitmap(strPath);
	}
}
