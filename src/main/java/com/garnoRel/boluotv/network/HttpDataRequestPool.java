/*
 * Runs queued HTTP GET requests on up to two worker threads and reports each outcome through the
 * request's HttpDataResponse on the UI thread. addTask puts a request at the head of a shared
 * queue, drops overflow and stale entries, and starts a worker in a free slot. Workers take from
 * the head, so the newest request runs first. The queue object is the lock for both the queue and
 * the slot flags, and mHttpThread records which thread owns each slot, so a cancelled thread that
 * finishes late does not clear a newer thread's flag.
 */
package com.garnoRel.boluotv.network;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.system.NetStatusReceiver;
import com.garnoRel.boluotv.util.SLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class HttpDataRequestPool
{
	private final String TAG = "HttpDataRequestPool : ";

	private static HttpDataRequestPool instance = null;

	/**
	 * Number of worker slots; the three per-slot arrays below are indexed by slot.
	 */
	private final int POOL_SIZE = 2;

	private ArrayList<HttpInfo> mHttpPrepareQueue = new ArrayList<HttpInfo>();

	/**
	 * Request the slot's worker is currently running.
	 */
	private HttpInfo mHttpProcessingArray[] = new HttpInfo[POOL_SIZE];

	private HttpThread mHttpThread[] = new HttpThread[POOL_SIZE];

	/**
	 * True while a slot has a worker running or being started; read and written under the queue
	 * lock by addTask and the workers.
	 */
	private boolean mProcessingState[] = new boolean[POOL_SIZE];

	/**
	 * The tail is dropped once the size reaches 20 after insertion, so at most 19 requests wait.
	 */
	private final int MAX_PREPARE_NUM = 20;
	/**
	 * 1000 * 60 * 5 = 300000 ms, five minutes in the queue before a request is failed.
	 */
	private final static long MAX_TIME =  1000 * 60 *5;
	
	/**
	 * printJSONString wraps its counter here, numbering logs 1 to 9999 and then 0.
	 */
	private final int JSON_MAX_INDEX = 10000;
	
	private static int jsonIndex = 0;

	public synchronized static HttpDataRequestPool getInstance()
	{
		if (instance == null)
		{
			instance = new HttpDataRequestPool();
		}
		return instance;
	}

	public void addTask(HttpInfo httpinfo)
	{
		synchronized (mHttpPrepareQueue)
		{
			long thistime=System.currentTimeMillis();
			httpinfo.setStartTime(thistime);
			// Inserted at the head, and workers also remove from the head, so the newest request
			// is served first.
			mHttpPrepareQueue.add(0, httpinfo);
			int length = mHttpPrepareQueue.size();
			// drop the oldest request when the queue is full
			if(length>=MAX_PREPARE_NUM){
				// The last entry is the oldest, so overflow fails the longest-waiting request with
				// a network error.
				HttpInfo removeInfo = mHttpPrepareQueue.remove(length - 1);
				onRecvError(removeInfo.getResponse(), HttpReturnCode.ERROR_NET_ACCESS,
								getMessage(R.string.string_http_data_notstablenet));
			}
			
			// drop requests that waited too long
			for(int i = mHttpPrepareQueue.size() - 1; i >= 0; i--){
				
				long time=mHttpPrepareQueue.get(i).getStartTime();
				// Math.abs also treats a clock that moved backwards by more than five minutes as
				// expired.
				if(Math.abs(thistime-time)>MAX_TIME){
					
					HttpInfo removeInfo = mHttpPrepareQueue.remove(i);
					onRecvError(removeInfo.getResponse(), HttpReturnCode.ERROR_NET_ACCESS,
									getMessage(R.string.string_http_data_notstablenet));
				}
			}
			// Starts at most one worker, and only in an idle slot. If both slots are busy, the running
			// workers take the new request from the queue: a worker frees its slot only with the
			// queue locked and empty.
			for (int i = 0; i < POOL_SIZE; i++)
			{

				if (mProcessingState[i] == false)
				{

					mProcessingState[i] = true;

					// A new thread is created each time; its priority is NORM_PRIORITY - 2, that
					// is 3.
					mHttpThread[i] = new HttpThread(i);
					mHttpThread[i].setPriority(Thread.NORM_PRIORITY - 2);
					mHttpThread[i].start();
					return;
				}

			}
		}

	}

	/**
	 * Re-entering the same lock is allowed, so workers call this while already holding the queue
	 * lock.
	 */
	private HttpInfo pullOneTaskInHeadSync()
	{
		synchronized (mHttpPrepareQueue)
		{
			if (mHttpPrepareQueue.size() == 0)
			{

				return null;
			}

			return mHttpPrepareQueue.remove(0);
		}
	}

	private class HttpThread extends Thread
	{

		private int runId = 0;
		private boolean cancel = false;

		public HttpThread(int id)
		{
			this.runId = id;
		}

		public void cancel()
		{
			cancel = true;
		}

		@Override
		public void run()
		{

			mProcessingState[runId] = true;

			// The flag is checked only between requests, so a request already taken still
			// completes and gets its callback.
			while (cancel == false)
			{
				// Taking a request and clearing the slot flag share the lock with addTask, so a
				// new request is either seen here or starts its own worker.
				synchronized (mHttpPrepareQueue)
				{
					mHttpProcessingArray[runId] = pullOneTaskInHeadSync();
					if (mHttpProcessingArray[runId] == null)
					{
						if (mHttpThread[runId] == this)
						{
							mProcessingState[runId] = false;
						}
						break;
					}
				}
				final HttpDataResponse response = mHttpProcessingArray[runId].getResponse();

				HttpInfo mHttpInfo = mHttpProcessingArray[runId];

				// A network status of 0 fails the request at once without sending it; the loop
				// then moves on to the next request.
				if (NetStatusReceiver.netStatus == 0)
				{
					SLog.d(mHttpInfo.getUrl());
					onRecvError(response, HttpReturnCode.ERROR_NO_NET,
									getMessage(R.string.string_http_data_nonet));
					continue;
				}

				HttpGet httprequest = null;

				String result = null;
				int nStateCode = -1;
				try
				{
					httprequest = new HttpGet(mHttpInfo.getUrl());
					SLog.d(mHttpInfo.getUrl());
					// The request's header string is sent under the "User-Data" header name.
					httprequest.addHeader("User-Data", mHttpInfo.getHeader());
					SLog.d(httprequest.toString());
					HttpResponse httpResponse = null;
					// A fresh DefaultHttpClient is made per request, so the shared HttpClientUtil
					// client and its timeouts and proxy are not used here.
					httpResponse = new DefaultHttpClient().execute(httprequest);
					nStateCode = httpResponse.getStatusLine().getStatusCode();
					if (httpResponse.getStatusLine().getStatusCode() == 200)
					{
						// EntityUtils decodes the body with the entity's charset, or ISO-8859-1
						// when none is given.
						result = EntityUtils.toString(httpResponse.getEntity());
						if (result == null)
						{
							onRecvError(response, HttpReturnCode.ERROR_JSON_EXCEPTION,
											getMessage(R.string.string_http_data_fail));
							continue;
						}
					}
				}
				catch (UnsupportedEncodingException e)
				{
					SLog.e(TAG, e.getMessage(), e);
					onRecvError(response, HttpReturnCode.ERROR_NET_ACCESS,
									getMessage(R.string.string_http_data_notstablenet));
					continue;
				}
				catch (ClientProtocolException e)
				{
					SLog.e(TAG, e.getMessage(), e);
					onRecvError(response, HttpReturnCode.ERROR_NET_ACCESS,
									getMessage(R.string.string_http_data_notstablenet));
					continue;
				}
				catch (ParseException e)
				{
					SLog.e(TAG, e.getMessage(), e);
					onRecvError(response, HttpReturnCode.ERROR_NET_ACCESS,
									getMessage(R.string.string_http_data_notstablenet));
					continue;
				}
				catch (Exception e)
				{
					SLog.e(TAG, e.getMessage(), e);
					onRecvError(response, HttpReturnCode.ERROR_NET_ACCESS,
									getMessage(R.string.string_http_data_notstablenet));
					continue;
				}

				if (nStateCode == -1)
				{
					onRecvError(response, HttpReturnCode.ERROR_NET_ACCESS,
									getMessage(R.string.string_http_data_notstablenet));

					continue;
				}

				if (nStateCode == 200)
				{
					// empty JSON array or object: no data
					if (result.equals("[]") || result.equals("{}"))
					{
						onRecvOK(response, HttpReturnCode.STATUS_OK_NOMORE_ITEM);
						continue;
					}
					try
					{
						// Runs on this worker thread, before the UI-thread success callback is
						// posted.
						response.parseResult(result, mHttpInfo);
					}
					catch (JSONException e)
					{
						SLog.e(TAG, e.getMessage(), e);
						onRecvError(response, HttpReturnCode.ERROR_JSON_EXCEPTION,
										getMessage(R.string.string_http_data_fail));
						continue;
					}
					catch (Exception e)
					{
						SLog.e(TAG, e.getMessage(), e);
						onRecvError(response, HttpReturnCode.ERROR_JSON_EXCEPTION,
										getMessage(R.string.string_http_data_fail));
						continue;
					}

					onRecvOK(response, HttpReturnCode.STATUS_OK);

					continue;
				}

				// Non-200 codes are matched against the HttpErrorEnum values; any other code, such
				// as 404, keeps the unstable-network message.
				int errorMessage = R.string.string_http_data_notstablenet;
				switch (nStateCode)
				{
					case HttpErrorEnum.NET_ERROR_NO_CONNECT:
						errorMessage = R.string.string_http_data_nonet;
						break;
					case HttpErrorEnum.XAUTH_ERROR_NO_REGISTER:
						errorMessage = R.string.string_http_data_user_nocheck;
						break;
					case HttpErrorEnum.NET_ERROR_HTTP:
						errorMessage = R.string.string_http_data_notstablenet;
						break;
					case HttpErrorEnum.NET_ERROR_REQUEST_TIMEOUT:
						errorMessage = R.string.string_http_data_connent_timeout;
						break;
					case HttpErrorEnum.NET_ERROR_URL_ILLEAGLE:
						errorMessage = R.string.string_http_data_url_error;
						break;
					default:
						break;
				}
				// Every non-200 response reports ERROR_NET_ACCESS; only the message text varies.
				onRecvError(response, HttpReturnCode.ERROR_NET_ACCESS,
						getMessage(errorMessage));

			}
			synchronized (mHttpPrepareQueue)
			{
				// A worker started in this slot after cancelAllThread keeps its flag.
				if (mHttpThread[runId] == this)
				{
					mProcessingState[runId] = false;
				}
			}
		}

	}

	/**
	 * Fails every waiting request and asks running workers to stop after their current request.
	 * All slot flags are cleared, so the next addTask starts a fresh worker even while old workers
	 * are finishing.
	 */
	public void cancelAllThread()
	{
		if (mHttpPrepareQueue.size() > 0){
			synchronized (mHttpPrepareQueue)
			{
				// clear prepare queue
				ArrayList<HttpInfo> backupQueue = new ArrayList<HttpInfo>();
				// The queue is copied and then cleared, and the failures are reported from the
				// copy.
				backupQueue.addAll(mHttpPrepareQueue);
				mHttpPrepareQueue.clear();
				// response user that quit.
				for (HttpInfo hi : backupQueue){
					onRecvError(hi.getResponse(), HttpReturnCode.ERROR_NET_ACCESS,
							getMessage(R.string.string_http_data_notstablenet));
				}
				backupQueue.clear();
			}
		}
		
		for (int i=0;i<POOL_SIZE;i++){
			
			if(mProcessingState[i] && mHttpThread[i]!=null){
				mHttpThread[i].cancel();
			}
			mProcessingState[i] = false;
		}
	}

	private String getMessage(int res)
	{
		return AppUtil.getInstance().getString(res);
	}

	/**
	 * Both callbacks are posted to the UI thread. A finished load passes its code (100 parsed, 101
	 * empty) as resultCode; a failure passes 0.
	 */
	private void onRecvError(final HttpDataResponse response, final int httpReturnCode,
					final String msg)
	{
		AppUtil.getInstance().runOnUIThread(new Runnable() {

			@Override
			public void run()
			{
				response.requestDidFailLoad(0, msg, httpReturnCode);
			}
		});

	}

	private void onRecvOK(final HttpDataResponse response, final int httpReturnCode)
	{
		AppUtil.getInstance().runOnUIThread(new Runnable() {

			@Override
			public void run()
			{
				// No data is passed here; parseResult has already received the body on the worker
				// thread.
				response.requestDidFinishLoad(httpReturnCode, null);
			}
		});

	}

	private void printJSONString(String result)
	{
		// Counts 1 to 9999, then wraps: 9999 + 1 reaches 10000 and is reset to 0.
		jsonIndex++;
		if (jsonIndex >= JSON_MAX_INDEX)
		{
			jsonIndex = 0;
		}
		String info =" ["+ jsonIndex+"] " ;
		
		SLog.i("json", info+"JSON TRACE  = " + result);
	}
}
