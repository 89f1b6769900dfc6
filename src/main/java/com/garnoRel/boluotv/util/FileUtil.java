/*
 * Wraps java.io for the app's file stores. Text files are read whole through read and written
 * through writeString, and objects go through Java serialization. The writers create parent
 * folders first.
 */
package com.garnoRel.boluotv.util;

import com.garnoRel.boluotv.system.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * File helpers for the caches, the profile data and the downloads. Text is read and written as
 * UTF-8; failures are logged and answered with null or false.
 */
public class FileUtil {

	public static boolean fileExists(String strPath) {
		return new File(strPath).exists();
	}

	public static void createDir(String strDir) {
		new File(strDir).mkdirs();
	}

	public static void deleteFile(String strPath) {
		deleteFile(new File(strPath));
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static void deleteFile(File file) {
		// listFiles returns null for a plain file or an unreadable folder, which ends the
		// recursion there. Children are deleted first because a folder must be empty to be
		// deleted. Failures are ignored.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * Reads to end of stream in buffer-sized chunks and always closes the input, even on error, so
	 * the caller gives up the stream.
	 */
	public static String read(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[Constants.READ_BUFFER];
		int nSize;
		try {
			while ((nSize = input.read(data)) != -1) {
				out.write(data, 0, nSize);
			}
		} finally {
			input.close();
		}
		// Decoding happens once at the end, so a multi-byte character split across two reads stays
		// whole.
		return out.toString(Constants.UTF8);
	}

	/**
	 * Writes the text, creating the parent directories; an existing file is replaced.
	 */
	public static boolean writeString(String strPath, String strData) {
		File file = new File(strPath);
		// getParentFile is null for a bare file name, so strPath must include a folder.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The stream is closed before true is returned, so a failed close also gives
				// false.
				out.write(strData.getBytes(Constants.UTF8));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			SLog.e(e.getMessage(), e);
			return false;
		}
	}

	public static boolean json2File(String strPath, String strJson) {
		return writeString(strPath, strJson);
	}

	/**
	 * @return the file's text, or null when it cannot be read
	 */
	public static String file2Json(String strPath) {
		try {
			// A missing file fails in the FileInputStream constructor and gives null.
			return read(new FileInputStream(strPath));
		} catch (IOException e) {
			SLog.e(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Replaces the file with obj in Java serialization. obj and everything it holds must be
	 * serializable, or the write fails and false is returned.
	 */
	public static boolean saveSerObjectToFile(Object obj, String strPath) {
		File file = new File(strPath);
		file.getParentFile().mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			SLog.e(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * @return the object saved in the file, or null when it cannot be read
	 */
	public static Object readSerObjectFromFile(File file) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				// Catching Exception rather than IOException means a missing class inside
				// readObject also gives null.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			SLog.e(e.getMessage(), e);
			return null;
		}
	}
}
