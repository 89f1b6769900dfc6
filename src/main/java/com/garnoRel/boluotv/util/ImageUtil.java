package com.garnoRel.boluotv.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding and saving for the image cache.
 */
public class ImageUtil {

	/**
	 * @return the decoded image, or null when the data is no image
	 */
	public static Bitmap FromStreamToBitmap(InputStream input) {
		return BitmapFactory.decodeStream(input);
	}

	public static Bitmap FromFileToBitmap(String strPath) {
		return BitmapFactory.decodeFile(strPath);
	}

	/**
	 * Saves the bitmap as a PNG (nQuality is used by lossy formats), creating the parent
	 * directories.
	 */
	public static boolean saveBitmap(Bitmap bmp, String strPath, int nQuality) {
		File file = new File(strPath);
		// Written beside the target and renamed once complete, so the cache never shows half a file.
		File part = new File(strPath + ".part");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(part);
			boolean bOk;
			try {
				bOk = bmp.compress(Bitmap.CompressFormat.PNG, nQuality, out);
			} finally {
				out.close();
			}
			return bOk && part.renameTo(file);
		} catch (IOException e) {
			SLog.e(e.getMessage(), e);
			return false;
		}
	}
}
