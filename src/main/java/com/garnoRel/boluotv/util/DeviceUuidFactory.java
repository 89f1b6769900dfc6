/*
 * Sets the static uuid on the first construction only; later constructions do nothing, and readers
 * use the field directly.
 */
package com.garnoRel.boluotv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Builds the device id once and keeps it in the preferences file "device_id", so it stays the
 * same across starts. It comes from ANDROID_ID, or is random when that is missing.
 */
public class DeviceUuidFactory {
	protected static final String PREFS_FILE = "device_id";
	protected static final String PREFS_DEVICE_ID = "device_id";
	public static UUID uuid = null;

	public DeviceUuidFactory(Context context) {
		// The class lock makes concurrent first constructions produce one id and one write.
		synchronized (DeviceUuidFactory.class) {
			if (uuid == null) {
				SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
				String strId = prefs.getString(PREFS_DEVICE_ID, null);
				if (strId != null) {
					// A stored id always wins, so a later change of ANDROID_ID does not change it.
					uuid = UUID.fromString(strId);
				} else {
					String strAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					if (MobileUtil.isEmptyString(strAndroidId)) {
						uuid = UUID.randomUUID();
					} else {
						// The same ANDROID_ID always gives the same name-based UUID, so clearing
						// the preferences recreates the same id; the random fallback is new each
						// time.
						uuid = UUID.nameUUIDFromBytes(strAndroidId.getBytes());
					}
					// commit writes synchronously, so the id is on disk before the constructor
					// returns.
					prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
				}
			}
		}
	}
}
