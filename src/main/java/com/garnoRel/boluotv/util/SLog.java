/*
 * Wraps android.util.Log so that logging only happens while the static ISDEBUG flag is true. The
 * flag starts true, and logSwitch later sets it from whether a flag file exists on external
 * storage. Tagged verbose messages under KCS_TAG are also appended to a text file. getTraceInfo
 * prefixes messages with the caller's file, line and method. logSilent and both logToFile
 * overloads do nothing.
 */
package com.garnoRel.boluotv.util;

import android.util.Log;

import com.garnoRel.boluotv.system.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SLog {
	private SLog() {}

	/**
	 * 是否记录调试信息
	 */
	private static boolean ISDEBUG = true;

	public final static String DEFAULT_TAG = "garnoRel";
	public final static String CJZ_TAG = "CJZTEST";
	public final static String KCS_TAG = "KCSTEST";
	public final static String JSON = "json";
	
	public final static String ACTIVITY = "garnoRel_activity_log";

	private static final boolean ISRUNTIMEDEBUG = true;

	public final static String FILENAME = "send_blog_";
	

	public static void logSilent(String strMessage) {
	}
	
	public static void d(String strMessage) {
		if (ISDEBUG) {
			Log.d(DEFAULT_TAG, strMessage);
		}
	}

	public static void e(String strMessage) {
		if (ISDEBUG) {
			Log.e(DEFAULT_TAG, strMessage);
		}
	}

	public static void e(String strMessage, Throwable tr) {
		if (ISDEBUG) {
			Log.e(DEFAULT_TAG, strMessage, tr);
		}
	}

	/**
	 * Concatenating with "" turns a null argument into the text "null" instead of passing null to
	 * Log.i.
	 */
	public static void i(Object strMessage) {
		if (ISDEBUG) {
			Log.i(DEFAULT_TAG, "" + strMessage);
		}
	}

	public static void v(String strMessage) {
		if (ISDEBUG) {
			if (strMessage != null) {
				Log.v(DEFAULT_TAG, strMessage);
			} else {
				// A null message is replaced with the caller's location followed by "null".
				Log.v(DEFAULT_TAG, getTraceInfo() + "null");
			}
		}
	}

	public static void w(String strMessage) {
		if (ISDEBUG) {
			Log.w(DEFAULT_TAG, strMessage);
		}
	}

	public static void d(String strTag, String strMessage) {
		if (ISDEBUG) {
			Log.d(strTag, strMessage);
		}
	}

	public static void e(String strTag, String strMessage) {
		if (ISDEBUG) {
			Log.e(strTag, strMessage);
		}
	}

	public static void e(String strTag, String strMessage, Throwable tr) {
		if (ISDEBUG) {
			Log.e(strTag, strMessage, tr);
		}
	}

	public static void i(String strTag, String strMessage) {
		if (ISDEBUG) {
			Log.i(strTag, strMessage);
		}
	}

	public static void v(String strTag, String strMessage) {
		if (ISDEBUG) {
			Log.v(strTag, strMessage);
			// The tag comparison ignores case, so "kcstest" also triggers the file write.
			if (strTag.equalsIgnoreCase(KCS_TAG)) {

				if (MobileUtil.isSDCardExists()) {
					FileOutputStream out = null;
					try {
						try {
							// 打开文件
							File fp = new File(Constants.LOG_PATH);
							if (!fp.exists()) {
								// mkdirs also creates any missing parent directories of the log
								// path.
								fp.mkdirs();
							}

							// The second argument opens the file in append mode, so each call adds
							// a line rather than replacing the file.
							out = new FileOutputStream(Constants.LOG_PATH + "KCSLOG" + ".txt",
									true);
							SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
							Date curDate = new Date();
							String simpleStr = formatter.format(curDate);
							// The HH:mm:ss time is joined to the message with no separator, e.g.
							// "14:03:07hello\r\n". getBytes uses the platform default charset.
							byte[] contents = (simpleStr+strMessage + "\r\n").getBytes();
							out.write(contents);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} finally {
						// 关闭文件
						try {
							// If opening the stream failed, out is still null here, and the
							// resulting exception is swallowed by the empty catch.
							out.close();
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}

	public static void w(String strTag, String strMessage) {
		if (ISDEBUG) {
			Log.w(strTag, strMessage);
		}
	}

	public static void logToFile(String strTag, String strMessage) {
	}

	public static void logToFile(String fileName , String strTag, String strMessage) {
	}


	public static boolean isLoggable(String tag, int level) {
		return Log.isLoggable(tag, level);
	}

	/**
	 * Get Debug info
	 * 
	 * @return debug info
	 */
	public static String getTraceInfo() {
		if (!ISDEBUG)
			return "";
		StringBuffer sb = new StringBuffer();
		// Index 0 is this method itself. The first frame outside this class is the caller, so
		// v(String) reports its own caller too.
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		int n = 1;
		while (stacks[n].getClassName().equals(SLog.class.getName()))
			n++;

		// Produces text such as "[file:Foo.java,line:42,method:bar];".
		sb.append("[file:").append(stacks[n].getFileName()).append(",line:")
				.append(stacks[n].getLineNumber())
				.append(",method:").append(stacks[n].getMethodName() + "];");
		return sb.toString();
	}

	/**
	 * Get Debug info
	 * 
	 * @return debug info
	 */
	public static String getTraceInfoSimple() {
		if (!ISDEBUG)
			return "";
		StringBuffer sb = new StringBuffer();
		StackTraceElement[] stacks = new Throwable().getStackTrace();

		// Uses the fixed frame 1, the direct caller, without skipping SLog frames, so a call from
		// inside SLog reports the SLog method.
		sb.append("[" + stacks[1].getFileName()).append("----")
				.append(stacks[1].getMethodName() + "];");
		return sb.toString();
	}

	public static void logSwitch() {
		// ISDEBUG is shared by all logging methods and keeps the value set here until logSwitch
		// runs again.
		File flagFile = new File(MobileUtil.getSdCardPath() + "Android/data/data/com.cola.twisohu/openlog");
		if (flagFile.exists()) {
			ISDEBUG = true;
		} else {
			ISDEBUG = false;
		}

	}
}
