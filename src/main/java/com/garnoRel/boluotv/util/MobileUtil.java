package com.garnoRel.boluotv.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.garnoRel.boluotv.datasource.DataDefine;
import com.garnoRel.boluotv.system.AppUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MobileUtil {
	/**
	 * 获取指定ID的字符串
	 * @param res 指定ID
	 * @return 获取到的字符串
	 */
	public static String getString(int res){
		return AppUtil.getInstance().getString(res);
	}
	
	/**
	 * 获取版本名
	 * @return 获取到的版本名
	 */
	public static String getVersionName(){
        Context cnt = AppUtil.getInstance();
        PackageManager packageManager = cnt.getPackageManager();
		PackageInfo packInfo = null;
		String version="";
		try {
			packInfo = packageManager.getPackageInfo(cnt.getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	
		return version;
	}
	
	/**
	 * 获取指定ID的通知文字
	 * @param res 指定ID
	 * @return 获取到的通知文字
	 */
	public static String getMessage(int res){
		return AppUtil.getInstance().getString(res);
	}
	
	/**
	 * 编码
	 * @param param 要编码的字符串
	 * @return 编码后的字符串
	 * @throws UnsupportedEncodingException
	 */
	public static String urlEncode(String param) throws UnsupportedEncodingException{
		// URLEncoder does form encoding: space becomes "+", "*" stays literal and "~" becomes
		// "%7E". These replacements turn that into percent style, so "a b*~" becomes "a%20b%2A~".
		// A literal "+" in the input is already "%2B" before the first replace, so it is not
		// turned into a space.
		return URLEncoder.encode(param, "utf-8").replaceAll("\\+", "%20").replaceAll("%7E", "~").replaceAll("\\*", "%2A");
    }

	/**
	 * 解码
	 * @param param 要解码的字符串
	 * @return 解码后的字符串
	 * @throws UnsupportedEncodingException
	 */
	public static String urlDecode(String param) throws UnsupportedEncodingException {
   	 // "+" decodes to a space, so text encoded by urlEncode round-trips.
   	 return URLDecoder.decode(param, "utf-8");
	}

	/**
	 * Encode a string to be used in a URL.
	 * Bytes outside printable ASCII and the characters space, ", %, <, >,
	 * [, \, ], ^, `, {, | and } are escaped as %XX, e.g. spaces
	 * are escaped as %20. The given character encoding is used when computing
	 * the individual byte values.
	 * @param s The string to be encoded.
	 * @param encoding The name of a supported character encoding.
	 * @return The encoded string.
	 * @throws UnsupportedEncodingException If the specified encoding is not
	 * supported.
	 */
	public static String stringByAddingPercentEscapesUsingEncoding(String s, String encoding)
	throws UnsupportedEncodingException {
		byte[] bytes = s.getBytes(encoding);
		StringBuilder buf = new StringBuilder(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			int b;
			// Java bytes are signed, so adding 256 maps them onto 0..255. For example, the UTF-8
			// lead byte 0xC3 is read as -61 and becomes 195, which is written as "%C3".
			if (bytes[i] < 0) {
				b = 256 + (int) bytes[i];
			} else {
				b =  (int) bytes[i];
			}
			// Only bytes 33..126 that are not in this list are kept literally. "/", "?", "&", "="
			// and "#" pass through unescaped, and space is escaped because it fails b > 32.
			if ((b > 32) && (b < 127) &&
			(b != '"') && (b != '%') &&
			(b != '<') && (b != '>') &&
			(b != ' ') && (b != '[') &&
			(b != '\\') && (b != ']') &&
			(b != '^') && (b != '`') &&
			(b != '{') && (b != '|') &&
			(b != '}')) {
				buf.append((char) b);
			} else {
				buf.append(String.format("%%%02X", b));
			}
		}
		return buf.toString();
	}

	// Shortcut method for UTF-8 encoding
	public static String stringByAddingPercentEscapesUsingEncoding(String s) {
		try {
			return stringByAddingPercentEscapesUsingEncoding(s, "utf-8");
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 support is required of every Java platform, so this branch is not expected to
			// run.
			throw new RuntimeException("Java platforms are required to support UTF-8");
		}
	}
	
	private static String sdCardPath = null;
	/**
	 * 获取SDCard的路径
	 * @return 获取到的路径
	 */
	public static String getSdCardPath() {
		if (sdCardPath == null || sdCardPath.equals("")) {
			sdCardPath = Environment.getExternalStorageDirectory().getPath();
			// Paths are cached with a trailing separator so callers can append names directly.
			// They are computed once per process and never refreshed.
			if (!sdCardPath.substring(sdCardPath.length() - 1).equals(File.separator)) {
				sdCardPath += File.separator;
			}
		}
		return sdCardPath;
	}	
	
	public final static int kCacheDir = 1;
	public final static int kDownloadDir = 2;
	public final static int kProfileDir = 3;
	
	/**
	 * 获取缓存路径
	 * @param nDirType 缓存类型
	 * @return 获取到的缓存路径
	 */
	public static String getDataCacheDir(int nDirType) {
		String strDir = "";
		Context cnt = AppUtil.getInstance();
    	// With external storage mounted, this returns <sd>/GarnoRel/<type>. Otherwise it uses
    	// app-internal storage. An unknown nDirType returns the GarnoRel root (ending in "/") on
    	// external storage, and "" on internal storage. mkdir results are not checked, so the
    	// returned directory may not exist.
    	if (MobileUtil.isSDCardExists()) {
    		//取应用默认路径为缓存，下载，配置文件的存储目录
    		strDir += getSdCardPath() + "GarnoRel/";

    		//判断应用目录是否存在，不存在就创建
    		File fileRoot = new File(strDir);
    		// mkdir creates no parent directories, so the GarnoRel root must exist before its
    		// subdirectory is made.
    		if (!fileRoot.exists()) {
     			fileRoot.mkdir();
    		}
    		
    		if (kCacheDir == nDirType) {
    			strDir += "cache";
    		} else if (kDownloadDir == nDirType) {
    			strDir += "download";
    		} else if (kProfileDir == nDirType) {
    			strDir += "profile";
    		}
    		
    		File file = new File(strDir);
    		if (!file.exists())
    			file.mkdir();
    		
    	} else {
    		if (kCacheDir == nDirType) {
    			strDir = cnt.getCacheDir().toString();
		    } else if (kDownloadDir == nDirType) {
		    	strDir = cnt.getFilesDir() + "/download";
	    		File file = new File(strDir);
	    		if (!file.exists())
	    			file.mkdir();	
	    	} else if (kProfileDir == nDirType) {
				strDir = cnt.getFilesDir() + "/profile";				
				File file = new File(strDir);
	    		if (!file.exists())
	    			file.mkdir();	
	    	}
    	}
    	
    	return strDir;
	}
	
	/**
	 * SD卡存在检查
	 * @return sd卡是否存在，true:存在，false:不存在
	 */
    public static boolean isSDCardExists(){
    	// A read-only mount does not equal MEDIA_MOUNTED, so it is reported as absent.
    	return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    private static String systemVersion = null;
    /**
     * 获取android系统的版本
     * @return 版本的字符串{@code String}
     */
    public static String getSystemVersion() {
    	// The release string is read and logged only on the first call.
    	if (systemVersion == null) {
    		systemVersion = Build.VERSION.RELEASE;
    		SLog.i(SLog.getTraceInfo() + "System Version = " + systemVersion);   //打开log日志，打印android系统版本信息
    	}
    	return systemVersion; //获取android系统版本号
    }

    /**
     * 获取android终端的名称
     * @return 终端的名称的字符串{@code String}
     */
    public static String getDeviceType() {
    	return android.os.Build.MODEL; //获取android终端名称
    }

	/**
	 * 获取设备屏幕分辨率m(dpi/dp)
	 * @return 屏幕分辨率metrics{@code DisplayMetrics}
	 */
	public static DisplayMetrics getDeviceDisplayMetrics() {
		WindowManager windowsManager = (WindowManager) AppUtil.getInstance().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowsManager.getDefaultDisplay();

		// 创建一个DisplayMetrics对象，存放设备当前的分辨率
		DisplayMetrics dm = new DisplayMetrics();

		// 将当前分辨率信息拷贝到DisplayMetrics对象中
		display.getMetrics(dm);
		return dm;
	}

	/**
	 * 将DIP或DP值转换为像素值
	 * @param dpValue (传入DIP或DP值)
	 * @return 转换后的像素值
	 */
    public static int dpToPx(int dpValue) {
		// Adding 0.5 before truncating rounds positive results to the nearest pixel. With a factor
		// of 1.5, 3 dp gives 4.5 + 0.5 = 5.
		return (int) (dpValue * AppUtil.getInstance().getScaleDensity() + 0.5f);
	}

	/**
	 * 将DIP或DP值转换为像素值
	 * @param dpValue (传入DIP或DP值)
	 * @return 转换后的像素值
	 */
	public static int dpToPx(float dpValue) {
		return (int) (dpValue * AppUtil.getInstance().getScaleDensity() + 0.5f);
	}

	/**
	 * 将像素值转换为与设备无关的DIP或DP值
	 * @param pxValue (传入像素值)
	 * @return 转换后的与设备无关的DIP或DP值
	 */
    public static int pxToDp(int pxValue) {
		// With a factor of 1.5, 10 px gives 6.67 + 0.5, which truncates to 7.
		return (int) (pxValue / AppUtil.getInstance().getScaleDensity() + 0.5f);
	}

    /**
     * 获取当前的网络形式
     * @return 网络的种类的字符串{@code String}
     */
    public static String getNetworkType() {
    	ConnectivityManager connMgr = (ConnectivityManager) AppUtil.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    	
    	if (networkInfo == null) {
    		return "unknow";
    	}
    	
    	int nType = networkInfo.getType();
    	// Only UMTS and HSDPA count as "3G", and only GPRS, EDGE and CDMA count as "2G". Every
    	// other mobile subtype and every other connection type falls through to "unknow".
    	if (nType == ConnectivityManager.TYPE_MOBILE) {
    		//sub 3 = UMTS, 8 = HSDPA
    		int nSubType = networkInfo.getSubtype();
    		if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA) {
    			return "3G";
    		}    		
    		//sub 1 = GPRS, 2 = EDGE, 4 = CDMA,
    		if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS ||
    				nSubType == TelephonyManager.NETWORK_TYPE_EDGE ||
    				nSubType == TelephonyManager.NETWORK_TYPE_CDMA) {
    			return "2G";
    		}    		
    	}else if (nType == ConnectivityManager.TYPE_WIFI) {
    		return "wifi";
    	}
    	
    	return "unknow";
    }
	public static void openThridApp(String strPackName, String strParam,
			Context context) {
		Intent intent = new Intent();
		if (null != intent) {
			Uri uri = Uri.parse(getPPSParam(strParam));
			intent.setData(uri);
			intent.setPackage(strPackName);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// the player app is not installed: there is nothing to open
			}
		}
	}
	
	private static String getPPSParam(String strUrl) {
		String strAction = "ppsvideo://video?action_type=play_page&source=boluo_app&isexit=1&detail_name=testName&play_url=" + strUrl;
		return strAction;
	}
	
	/**
	 * 判断传入的字符串是否为空字符串
	 * @param strText (需要判断的字符串)
	 * @return "空"返回值为TRUE;“不空”返回值为FALSE
	 */
	public static boolean isEmptyString(String strText) {
		// The literal text "null" (case-sensitive) also counts as empty. Whitespace-only text does
		// not.
		return ((null == strText) || (strText.length() == 0) || (strText.compareTo("null") == 0));
	}
	
	/**
	 * Durations are in milliseconds, held as doubles. A month counts as 30.5 days and a year as
	 * 365 days.
	 */
	public static final double TT_MINUTE = 60 * 1000;
	public static final double TT_HOUR    = TT_MINUTE * 60;
	public static final double TT_DAY     = TT_HOUR * 24;
	public static final double TT_5_DAYS  = TT_DAY * 5;
	public static final double TT_WEEK    = TT_DAY * 7;
	public static final double TT_MONTH   = TT_DAY * 30.5;
	public static final double TT_YEAR    = TT_DAY * 365;

	/**
	 * 转换时间格式
	 */
	public static String formatRelativeTime(long dbTime) {
		// dbTime is an elapsed time in milliseconds, not a timestamp. Negative values are measured
		// by their size and use the same "ago" wording. Zero and anything up to 10 minutes (600000
		// ms) inclusive give "刚刚". Long.MIN_VALUE stays negative after negation, so it also gives
		// "刚刚".
		String strRet = "";
		long lt;
		if (dbTime > 0) {
			if (dbTime <= TT_MINUTE * 10) {
				strRet = "刚刚";
			} else {
				if (dbTime < TT_HOUR) {
					int nMinute = (int) (dbTime / TT_MINUTE);
					strRet = String.format("%d分钟前", nMinute);
				} else if (dbTime < TT_DAY) {
					// Adding half an hour rounds to the nearest hour: 89 minutes gives 1, 90
					// minutes gives 2. The minute, day, month and year branches truncate instead,
					// so 25.9 minutes gives 25.
					double duration = dbTime + TT_HOUR / 2;
					int hours = (int) (duration / TT_HOUR);
					strRet = String.format("%d小时前", hours);
				} else if (dbTime < TT_MONTH) {
					lt = (long) (dbTime / TT_DAY);
					strRet = String.format("%d天前", lt);
				} else if (dbTime < TT_YEAR) {
					lt = (long) (dbTime / TT_MONTH);
					strRet = String.format("%d月前", lt);
				} else {
					lt = (long) (dbTime / TT_YEAR);
					strRet = String.format("%d年前", lt);
				}
			}
		} else {
			lt = -dbTime;

			if (lt <= TT_MINUTE * 10) {
				strRet = "刚刚";
			} else {
				if (lt < TT_HOUR) {
					int nMinute = (int) (lt / TT_MINUTE);
					strRet = String.format("%d分钟前", nMinute);
				} else if (lt < TT_DAY) {
					double duration = lt + TT_HOUR / 2;
					int hours = (int) (duration / TT_HOUR);
					strRet = String.format("%d小时前", hours);
				} else if (lt < TT_MONTH) {
					lt = (long) (lt / TT_DAY);
					strRet = String.format("%d天前", lt);
				} else if (lt < TT_YEAR) {
					lt = (long) (lt / TT_MONTH);
					strRet = String.format("%d月前", lt);
				} else {
					lt = (long) (lt / TT_YEAR);
					strRet = String.format("%d年前", lt);
				}
			}
		}

		return strRet;
	}
	
	public static String dataToTitle(JSONObject objData, JSONObject objItem) {
		String strTitle;
		// A missing cateId reads as 0 and uses the default branch. objItem is read only for
		// categories 3, 5, 21 and 4, so it may be null for the others.
		int nCate = objData.optInt("cateId");
		switch (nCate) {
		case DataDefine.CATE_MOVIES:
			strTitle = objData.optString("name");
			break;
		case DataDefine.CATE_TV:
		case DataDefine.CATE_ANIME:
		case DataDefine.CATE_WELFARE:
			strTitle = objData.optString("name") + " " + "第"
					+ objItem.optString("episode") + "集";
			break;
		case DataDefine.CATE_VARIETY:
			strTitle = objData.optString("name") + " "
					+ objItem.optString("episode");
			break;
		default:
			strTitle = objData.optString("name");
			break;
		}
		return strTitle;
	}

	/**
	 * 将下载文件字节数转换为对应的字符大小
	 * @param lFileSize 文件字节数
	 * @return 文件字节数对应大小的字符串{@code String}
	 */
	public static String fileSizeToString(long lFileSize) {
		final long KB = 1024;
		final long MB = KB * KB;
		final long GB = MB * KB;
		// Negative sizes and sizes under 10 bytes show "0 KB", and 10..1023 show "小于1KB". Larger
		// sizes get one decimal in the default locale, so 1536 gives "1.5 KB".
		if (lFileSize < 10) {
			return "0 KB";
		} else if (lFileSize < KB) {
			return "小于1KB";
		} else if (lFileSize < MB) {
			return String.format("%.1f KB", (float) lFileSize / KB);
		} else if (lFileSize < GB) {

			return String.format("%.1f MB", (float) lFileSize / MB);
		}
		return String.format("%.1f GB", (float) lFileSize / GB);
	}

	public static String getDownloadDir() {
		//SD卡路径+应用默认路径
		return MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir);
	}
	
	public static Date StringToDate(String strTime) {
		Date playTime = null;
		try {
			// A new formatter is built on each call because SimpleDateFormat keeps mutable parse
			// state. Unparseable text returns null.
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			playTime = fm.parse(strTime);
		} catch (ParseException e) {
			SLog.e(e.getMessage(), e);
		}
		return playTime;
	}
}
