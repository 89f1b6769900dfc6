/*
 * Reports the free space where downloads go, using StatFs on the chosen path.
 */
package com.garnoRel.boluotv.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage space figures for the downloads screen.
 */
public class StorageUtil {

	/**
	 * @return the free bytes of the download storage
	 */
	public static long getAvailableExternalMemorySize() {
		// With no SD card, the app's download folder is measured instead; that path must exist, or
		// StatFs fails.
		StatFs stat = new StatFs(MobileUtil.isSDCardExists()
				? Environment.getExternalStorageDirectory().getPath()
				: MobileUtil.getDownloadDir());
		return stat.getAvailableBytes();
	}
}
