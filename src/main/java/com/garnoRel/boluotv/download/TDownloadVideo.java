/*
 * Keeps one shared client of the download service: startDownload starts the service and binds to
 * it, and when the binding arrives the binder and its two item lists are cached in public fields.
 * addVideo flattens a video and one of its items into a JSON record and passes it to the binder as
 * a string, and it does nothing until the binding has arrived. stopDownload unbinds, clears the
 * binder and stops the service, so addVideo is ignored again until a new binding comes in.
 */
package com.garnoRel.boluotv.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garnoRel.boluotv.service.DownloadService;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class TDownloadVideo {
	public List<TLoaderItem> listLoader;
	public List<TLoaderItem> listFinish;
	private static TDownloadVideo instance = null;
	/**
	 * Lazily created under the class lock, so concurrent first calls share one instance for the
	 * life of the process.
	 */
	public synchronized static TDownloadVideo getInstance() {
		if (instance == null) {
			instance = new TDownloadVideo();
		}
		return instance;
	}
	public void startDownload(){
		Context cnt = AppUtil.getInstance();  
		Intent intent = new Intent(cnt, DownloadService.class);
		// The service is started as well as bound, so it keeps running after unbinding until
		// stopDownload calls stopService.
		cnt.startService(intent);
		Connection();
	}
	private ServiceConnection _conn = null;
	public DownloadService.DownloadBinder dBinder;
	/**
	 * Binding is asynchronous: dBinder, listLoader and listFinish stay null until
	 * onServiceConnected runs. Skipped once a connection is made, until stopDownload releases it.
	 */
	public void Connection(){
		if(_conn==null){
			_conn = new ServiceConnection() {
				public void onServiceDisconnected(ComponentName name) { 

				}

				public void onServiceConnected(ComponentName name, IBinder service) {
					// These lists are the ones the binder returns; they are not cleared again by
					// stopDownload.
					dBinder = (DownloadService.DownloadBinder)service;
					listLoader = dBinder.getLoadItems();
					listFinish = dBinder.getFinishItems();
				}
			};
			Context cnt = AppUtil.getInstance();  
			Intent intent = new Intent(cnt, DownloadService.class);
			cnt.bindService(intent, _conn, Context.BIND_AUTO_CREATE); 
		}
	}
	public void addVideo(JSONObject objVideo,JSONObject objItem){
		// Returns silently if the service is not bound yet, so a call made right after
		// startDownload can be lost.
		if(objItem==null||dBinder==null){
			return;
		}
		try{
			String[] strItem = {"cover"};
			// Copies only the "cover" key from the video, if present; every other field is set
			// below.
			JSONObject newItem = new JSONObject(objVideo, strItem);
			// optInt yields 0 when the item lacks the key, so a missing episode or id is sent as
			// 0.
			newItem.put("episode", objItem.optInt("episode"));
			newItem.put("playUrl", objItem.optString("playUrl"));
			newItem.put("id", objItem.optInt("id"));
			newItem.put("videoId", objVideo.optInt("id"));
			newItem.put("cover", objVideo.optString("cover"));
			newItem.put("name", MobileUtil.dataToTitle(objVideo,objItem));
			if(objItem.has("videoplayUrl")){
				newItem.put("videoplayUrl", objItem.optString("videoplayUrl"));
				
			}
			MobclickAgent.onEvent(AppUtil.getInstance(), "cache");
			dBinder.addVideo(newItem.toString());
		}catch(Exception ex){
			SLog.e(ex.getMessage(),ex);
		}
	}
	public void stopDownload(){
		Context cnt = AppUtil.getInstance();  
		Intent intent = new Intent(cnt, DownloadService.class);
		// Unbinds only if Connection() has created a connection, and lets the next Connection()
		// bind again. The service is stopped either way.
		if(_conn!=null){
			cnt.unbindService(_conn);
			_conn = null;
			dBinder = null;
		}
		cnt.stopService(intent); 
	}
}
