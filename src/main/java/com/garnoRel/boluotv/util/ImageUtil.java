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

	/**
	 * @return the decoded image, or null, as on the platform, when the file is no complete image
	 *         (e.g. a worker is still writing it)
	 */
	public static Bitmap FromFileToBitmap(String strPath) {
		try {
			return BitmapFactory.decodeFile(strPath);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Saves the bitmap as a PNG (nQuality is used by lossy formats), creating the parent
	 * directories.
	 */
	public static boolean saveBitmap(Bitmap bmp, String strPath, int nQuality) {
		File file = new File(strPath);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bmp.compress(Bitmap.CompressFormat.PNG, nQuality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			SLog.e(e.getMessage(), e);
			return false;
		}
	}
}
