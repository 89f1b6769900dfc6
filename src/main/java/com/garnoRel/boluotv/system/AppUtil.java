/*
 * Serves as the application object. onCreate stores itself as a static singleton, caches the
 * display density, sets the initial network and storage flags, registers receivers to keep them
 * current, and builds a Base64 device-data string. getInstance returns null until onCreate has
 * run, and getUUID depends on it to fill DeviceUuidFactory's static uuid.
 */
package com.garnoRel.boluotv.system;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.datasource.TUserCenter;
import com.garnoRel.boluotv.util.DeviceUuidFactory;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;
import com.umeng.fb.FeedbackAgent;

public class AppUtil extends Application {
	private static AppUtil instance;
	private float 		scaleDensity;
	/**
	 * Created while the application object is constructed on the main thread, so runOnUIThread
	 * posts to the main looper.
	 */
	private Handler		handler = new Handler();
	/**
	 * Base64 text built by createAgentData; stays empty if that method throws.
	 */
	public String		userAgnetData = "";
	public TUserCenter	userCenter = new TUserCenter();
	public FeedbackAgent _agent;

	public static AppUtil getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		scaleDensity = MobileUtil.getDeviceDisplayMetrics().density;
		setNetAndSDCard();
		
		// Any failure while gathering device data is only logged, leaving userAgnetData empty, and
		// startup continues.
		try {
			createAgentData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void runOnUIThread(Runnable r) {
		handler.post(r);
	}
	
	@Override
	public void onTerminate() {
		SLog.d("application onterminate");
		super.onTerminate();
	}
	
	public float getScaleDensity() {
		return scaleDensity;
	}
	
	/**
	 * Sets NetStatusReceiver.netStatus to 0 for none, 1 for wifi or 2 for mobile, then the SD card
	 * flag, then registers receivers for later changes. Mobile wins when it reports connected or
	 * connecting, even with a connected active network: e.g. active connected and mobile
	 * connecting gives 2. Each call registers a new pair of receivers.
	 */
	public void setNetAndSDCard() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo allNetInfo = cm.getActiveNetworkInfo();
		
		// With no active network, the mobile and then the wifi entries are checked directly.
		if (allNetInfo == null) {
			if (mobileNetInfo != null && (mobileNetInfo.isConnected() || mobileNetInfo.isConnectedOrConnecting())) {
				NetStatusReceiver.netStatus = 2;	// 移动网络
			} else if (wifiNetInfo != null && (wifiNetInfo.isConnected() || wifiNetInfo.isConnectedOrConnecting())) {
				NetStatusReceiver.netStatus = 1;	// wifi 网络
			} else {
				NetStatusReceiver.netStatus = 0;
			}
		} else if (!allNetInfo.isConnected() && !allNetInfo.isConnectedOrConnecting()) {
			NetStatusReceiver.netStatus = 0;
		} else if (mobileNetInfo != null && (mobileNetInfo.isConnected() || mobileNetInfo.isConnectedOrConnecting())) {
			NetStatusReceiver.netStatus = 2;
		} else {
			NetStatusReceiver.netStatus = 1;
		}
		
		ExternalStorageReceiver.isSDCardMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		
		IntentFilter filterNet = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		NetStatusReceiver netReceiver = new NetStatusReceiver();
		registerReceiver(netReceiver, filterNet);
		
		IntentFilter filterStorage = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED); 
		// Media broadcasts carry a file: data URI, so without this scheme the filter would not
		// match them.
		filterStorage.addDataScheme("file");
		filterStorage.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filterStorage.addAction(Intent.ACTION_MEDIA_REMOVED);
		filterStorage.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		ExternalStorageReceiver storageReceiver = new ExternalStorageReceiver();
		registerReceiver(storageReceiver, filterStorage);
	}
	
	/**
	 * Joins nine fields with semicolons: version, "android " plus OS version, channel, device
	 * type, device UUID, a single space for the account, carrier, network type, then END. Base64
	 * NO_WRAP keeps the result free of line breaks.
	 */
	private void createAgentData() throws Exception {
		String strVer = MobileUtil.getVersionName();
		String strOS = "android " + MobileUtil.getSystemVersion();
		String strDeviceType = MobileUtil.getDeviceType();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String strDeviceId = AppUtil.getUUID();
		String strAccount = " ";
		String IMSI = tm.getSubscriberId();
		String carrierName = "unknow";
		Resources res = getResources();
		String[] listName = res.getStringArray(R.array.carrierName);
		// The subscriber id prefix picks entry 0, 1 or 2 of the carrierName array, with two
		// prefixes sharing entry 0; an empty id or any other prefix keeps "unknow".
		if (!MobileUtil.isEmptyString(IMSI)) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				carrierName = listName[0];
			} else if (IMSI.startsWith("46001")) {
				carrierName = listName[1];
			} else if (IMSI.startsWith("46003")) {
				carrierName = listName[2];
			}
		}
		String strNetwork = MobileUtil.getNetworkType();
		String strMsg = "GarnoRel";
		try {
			// The channel is replaced by the UMENG_CHANNEL meta-data value; if the package lookup
			// fails, the default stays.
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			strMsg = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String strUserData = new StringBuilder().append(strVer).append(";").append(strOS).append(";").append(strMsg).append(";").
				append(strDeviceType).append(";").append(strDeviceId).append(";").append(strAccount).append(";").
				append(carrierName).append(";").append(strNetwork).append(";").append("END").toString();
		SLog.d(strUserData);
		userAgnetData = Base64.encodeToString(strUserData.getBytes(), Base64.NO_WRAP);
	}
	
	public static String getUUID() {
		Context cnt = AppUtil.getInstance();
		// The factory is constructed only for its side effect of setting the static uuid; that
		// first call needs getInstance to be non-null.
		if (DeviceUuidFactory.uuid == null) {
			new DeviceUuidFactory(cnt);
		}
		return DeviceUuidFactory.uuid.toString();
	}
}
