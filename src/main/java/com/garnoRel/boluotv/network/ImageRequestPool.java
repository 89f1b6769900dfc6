/*
 * Downloads images as Bitmaps on up to three worker threads, and answers URLs already in the image
 * URLCache straight from disk. addTask puts each request at the head of a bounded pending list, so
 * the newest request is served first. Each worker takes the head, downloads and decodes it, stores
 * it in the cache, and posts success or failure to the request's HttpDataResponse on the UI
 * thread. Callers and workers share the pending list, the per-slot current tasks and the busy
 * flags, and coordinate on the pending list's monitor; a worker stops when the list is empty or it
 * is cancelled, and frees its slot.
 */
package com.garnoRel.boluotv.network;

import android.graphics.Bitmap;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.system.NetStatusReceiver;
import com.garnoRel.boluotv.util.ImageUtil;
import com.garnoRel.boluotv.util.SLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImageRequestPool {
	private final String TAG = "ImageRequestPool";
	/**
	 * Index i in the three slot arrays below always refers to the same worker slot.
	 */
	private final int POOL_SIZE = 3;
	
	private static ImageRequestPool instance = null;
	
	/**
	 * Newest request at index 0; workers remove from index 0, so the most recently added request
	 * is downloaded first.
	 */
	private ArrayList<HttpInfo> mImagesPrepareQueue = new ArrayList<HttpInfo>();
	
	/**
	 * Task each slot's worker is handling now, or null once its worker found the list empty;
	 * addTask checks it to skip requests already being downloaded.
	 */
	private HttpInfo mImageProcessingArray[] = new HttpInfo[POOL_SIZE];
	private ImageThread mImageThread[] = new ImageThread[POOL_SIZE];
	/**
	 * True while a slot has a worker started or running; addTask starts a thread only in a slot
	 * whose flag is false.
	 */
	private boolean mProcessingState[] = new boolean[POOL_SIZE];
	
	//等待的图片的请求队列，可以插队
	private final int MAX_PREPARE_NUM = 21;
	
	public static synchronized ImageRequestPool getInstance() {
		if (instance == null) {
			instance = new ImageRequestPool();
		}
		return instance;
	}
	
	/**
	 * Removes only the first pending entry with an equal URL string; a request a worker has
	 * already taken keeps running and still gets its callback.
	 */
	public void cancelTask(String strUrl) {
		synchronized (mImagesPrepareQueue) {
			for (int i = 0; i < mImagesPrepareQueue.size(); i++) {

				HttpInfo infoItem = mImagesPrepareQueue.get(i);
				if (infoItem.getUrl().compareTo(strUrl) == 0) {
					mImagesPrepareQueue.remove(i);
					break;
				}
			}
		}
	}
	
	public void addTask(HttpInfo imageinfo)
	{
		//每次加新队列时判断缓存击中率，避免直接从网络下载，减少一次不必要的http请求等待时间。
		String strUrl = imageinfo.getUrl();
		if (URLCache.shareImage().hasImageForURL(strUrl))
		{
			// A cache hit is decoded from the file on the calling thread and never enters the
			// pending list.
			Bitmap bitMap = URLCache.shareImage().imageForURL(strUrl);
			 onRecvOK(imageinfo.getResponse(),bitMap);
		}else
		{
			synchronized (mImagesPrepareQueue) {
				//判断是否已经在mImageProcessingArray数组中存在，存在子线程继续跑，不存在则判断mImagesPrepareQueue中是否存在该imageinfo，
				//若都不存在，则认为该下载为新的下载请求，那么给予mImagesPrepareQueue剔除老数据。
				for (int i = 0; i < POOL_SIZE; i++) {
					if(mImageProcessingArray[i]==null)
					{
						continue;
					}else {
						// Duplicates are detected with HttpInfo.equals.
						if(mImageProcessingArray[i].equals(imageinfo))
						{
							return;
						}
					}
				}
				for (int i = 0; i < mImagesPrepareQueue.size(); i++) {

					HttpInfo infoItem = mImagesPrepareQueue.get(i);
					// An equal pending entry is removed so the add below moves it to the front
					// rather than listing it twice.
					if(infoItem.equals(imageinfo))
					{
						mImagesPrepareQueue.remove(i);
						break;
					}
				}
				
				mImagesPrepareQueue.add(0, imageinfo);
				
				//如果task队列中任务数量超过20的时候只保留最新的20个
				int size = mImagesPrepareQueue.size();
				// Before the add the list holds at most 20, so size reaches at most 21 and the
				// oldest tail entry is dropped, leaving 20.
				if(size>=MAX_PREPARE_NUM)
				{
					mImagesPrepareQueue.remove(size-1);
				}
				
				// Starts at most one worker per call, in the first idle slot; with all three slots
				// busy the task waits until a running worker takes it. The flag is set before
				// start so a later call cannot reuse the slot.
				for (int i = 0; i < mProcessingState.length; i++) {
					if (mProcessingState[i])
						continue;
					mProcessingState[i] = true;
					mImageThread[i] = new ImageThread(i);
					// Priority 3 is below Thread.NORM_PRIORITY (5).
					mImageThread[i].setPriority(3);
					mImageThread[i].start();
					break;
				}
			}
		}
		
	}
	
	
	/**
	 * Slots are marked idle at once so addTask can start new workers; a cancelled thread that is
	 * still finishing later sees it is no longer mImageThread[i] and leaves the flag alone.
	 */
	public void cancelAllThread()
	{
		synchronized (mImagesPrepareQueue) {
			mImagesPrepareQueue.clear();
		}
		for (int i = 0; i < mProcessingState.length; i++) {
			if (mProcessingState[i] && mImageThread[i] != null)
				mImageThread[i].cancel();
			mProcessingState[i] = false;
		}
	}

	/**
	 * Called inside the worker's own synchronized block on the same list; Java monitors are
	 * reentrant, so this does not block.
	 */
	private HttpInfo pullOneTaskInHeadSync()
	{
		synchronized (mImagesPrepareQueue) {
			//无数据可取，返回null
			if(mImagesPrepareQueue.size()==0)
				return null;
			HttpInfo imgInfo = mImagesPrepareQueue.get(0);
			mImagesPrepareQueue.remove(0);
			return imgInfo;
		}
	}
	
	private String getMessage(int resId) {
		return AppUtil.getInstance().getString(resId);
	}
	/**
	 * Both callbacks receive 0 as their first argument.
	 */
	private void onRecvError(final HttpDataResponse response, final int nError,
			final String msg) {
		AppUtil.getInstance().runOnUIThread(new Runnable() {
			public void run() {
				SLog.d(TAG, msg);
				response.requestDidFailLoad(0, msg, nError);
			}
		});
	}
	private void onRecvOK(final HttpDataResponse response, final Object obj) {
		AppUtil.getInstance().runOnUIThread(new Runnable() {
			public void run() {
				response.requestDidFinishLoad(0, obj);
			}
		});
	}
	
	/**
	 * Loops over head tasks until the queue is empty or cancel is set.
	 */
	private class ImageThread extends Thread {
		private int runId = 0;

		/**
		 * Kept in a field so cancel(), called from another thread, can abort the blocking request.
		 */
		private HttpGet httpGet;
		/**
		 * Read only at the top of each loop pass; cancel() also aborts the request, so a blocked
		 * download ends in the catch branch with an error callback before the thread stops.
		 */
		private boolean cancel =false;

		public ImageThread(int id) {
			this.runId = id;
		}

		public void cancel() {
			cancel = true;
			if (httpGet != null) {
				httpGet.abort();
			}
		}

		@Override
		public void run() {
			mProcessingState[runId] = true;
			while (!cancel) {
				// Taken into the slot and, on an empty queue, the slot freed with the queue locked,
				// so addTask sees the task as processing or starts a worker for its new one.
				synchronized (mImagesPrepareQueue) {
					mImageProcessingArray[runId] = pullOneTaskInHeadSync();
					if(mImageProcessingArray[runId]==null)
					{
						if (mImageThread[runId] == this)
							mProcessingState[runId] = false;
						break;
					}
				}
				
				//当没有网络的时候，直接返回失败。
				if (NetStatusReceiver.netStatus == 0) {
					onRecvError(mImageProcessingArray[runId].getResponse(),
							HttpReturnCode.ERROR_NET_ACCESS,
							getMessage(R.string.string_http_data_nonet));
					continue;
				}
				InputStream is = null;
				BufferedInputStream bis = null;
				try {
					httpGet = new HttpGet(mImageProcessingArray[runId].getUrl());
					HttpClient mHttpClient = HttpClientUtil.getHttpClient();
					HttpResponse mResponse = mHttpClient.execute(httpGet);
					is = mResponse.getEntity().getContent();
					bis = new BufferedInputStream(is);
					
					// A null result, meaning the bytes could not be decoded, is reported like a
					// network failure.
					Bitmap bitMap = ImageUtil.FromStreamToBitmap(bis);
					if (bitMap != null) {
						
						// Cached before the callback so a later addTask for the same URL is served
						// from the file.
						URLCache.shareImage().storeImage(bitMap, mImageProcessingArray[runId].getUrl());
						onRecvOK(mImageProcessingArray[runId].getResponse(),
								bitMap);
					} else {
						onRecvError(mImageProcessingArray[runId].getResponse(),
								HttpReturnCode.ERROR_NET_ACCESS,
								getMessage(R.string.string_http_data_nonet));
					}
				} catch (OutOfMemoryError oomE) {
					SLog.e(TAG, oomE);
					onRecvError(mImageProcessingArray[runId].getResponse(),
							HttpReturnCode.ERROR_NET_ACCESS,
							getMessage(R.string.string_http_data_nonet));
				} catch (Exception e) {
					SLog.e(TAG, e);
					onRecvError(mImageProcessingArray[runId].getResponse(),
							HttpReturnCode.ERROR_NET_ACCESS,
							getMessage(R.string.string_http_data_nonet));
				} finally {
					// A close failure posts another error for the same task, after the success or
					// error callback already posted.
					try {
						if (bis != null)
							bis.close();
					} catch (IOException e) {
						onRecvError(mImageProcessingArray[runId].getResponse(),
								HttpReturnCode.ERROR_NET_ACCESS,
								getMessage(R.string.string_http_data_nonet));
						SLog.e(TAG, e);
					}
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						onRecvError(mImageProcessingArray[runId].getResponse(),
								HttpReturnCode.ERROR_NET_ACCESS,
								getMessage(R.string.string_http_data_nonet));
						SLog.e(TAG, e);
					}
					// Runs after every task, whether it succeeded or failed.
					HttpClientUtil.closeExpiredConn();
				}
				
			}
			// Frees the slot so that addTask can start a new worker in it, unless one already runs
			// there since cancelAllThread.
			synchronized (mImagesPrepareQueue) {
				if (mImageThread[runId] == this)
					mProcessingState[runId] = false;
			}
		}
	}
}
