/*
 * Records the storage mount state in a static flag that other code reads directly.
 */
package com.garnoRel.boluotv.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps whether external storage is mounted, from the media broadcasts.
 */
public class ExternalStorageReceiver extends BroadcastReceiver {
	public static boolean isSDCardMounted = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action other than mounted, such as unmounted or removed, sets the flag false. It
		// also stays false until the first broadcast arrives.
		isSDCardMounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
	}
}
