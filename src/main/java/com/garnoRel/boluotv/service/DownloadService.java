/*
 * Runs a sticky background service that keeps a queue of video downloads, each a TLoaderItem, and
 * a list of finished ones. Both lists are rebuilt on creation from serialized TLoaderInfo files
 * under the download directory. Adding, restoring or finishing an item scans the queue, and a new
 * download() is started only when no pending item is linking or loading. Loaders report back
 * through TLoaderControlDelegate, and a finished item moves from the pending list to the finished
 * list before the next waiting one starts. Clients bind to get a DownloadBinder over both lists,
 * and all pending loaders share one hidden WebView held in a static field.
 */
package com.garnoRel.boluotv.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garnoRel.boluotv.Dependencies.cprcrack.VideoEnabledWebChromeClient;
import com.garnoRel.boluotv.Dependencies.cprcrack.VideoEnabledWebView;
import com.garnoRel.boluotv.download.TLoaderInfo;
import com.garnoRel.boluotv.download.TLoaderItem;
import com.garnoRel.boluotv.system.Constants;
import com.garnoRel.boluotv.util.FileUtil;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service implements TLoaderItem.TLoaderControlDelegate {
	
	/**
	 * Created once by getFloatHideView and kept static, so a later instance of this service reuses
	 * the same WebView and window.
	 */
	private static VideoEnabledWebView 			g_webView = null;
	private static VideoEnabledWebChromeClient	_webChromeClient = null;
	
	/**
	 * Pending items in insertion or restore order; every scan picks the first matching entry by
	 * this order. The binder returns this very list, so clients see and can change it.
	 */
	private List<TLoaderItem>					_listItem = new ArrayList<TLoaderItem>();
	/**
	 * Finished items; restored ones get no WebView and no control delegate.
	 */
	private List<TLoaderItem>					_listFinish = new ArrayList<TLoaderItem>();
	private DownloadBinder						_binder = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}
	
	@Override
	public void onCreate() {
		SLog.d("download", "servie onCreate");
		if (_binder == null) {
			_binder = new DownloadBinder();
		}
		
		// The directory must exist before initReadObject lists it, and the lists must be filled
		// before startDownload picks an item to resume.
		String strVideoDir = MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir);
		FileUtil.createDir(strVideoDir);
		
		initReadObject();
		
		startDownload();
	}
	
	@Override
	public void onDestroy() {
		SLog.d("download", "servie onDestroy");
		// Persists each pending item's state so the next onCreate can restore it; finished items
		// are not saved here.
		saveAndCountine();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SLog.d("download", String.format("onStartCommand %d", startId));
		// START_STICKY asks the system to recreate the service after it is killed, which reruns
		// onCreate and resumes the queue.
		return START_STICKY;
	}
	
	/**
	 * Queues a new download and starts it only when nothing is linking or loading. E.g. with a
	 * queue of one waiting and one loading item, bIsNext becomes false and the new item waits for
	 * nextStartLoad. Returns true in every case.
	 */
	public boolean addItem(final String strVideo) {
		boolean bIsNext = true;
		
		for (int i=0; i<_listItem.size(); ++i) {
			TLoaderItem temp = _listItem.get(i);
			// A new item starts at once only when no queued item is in state 1 or 5.
			if (temp.objData.state == TLoaderInfo.dsLoading || temp.objData.state == TLoaderInfo.dsLink) {
				bIsNext = false;
			}
		}
		
		TLoaderItem loader = new TLoaderItem(new String(strVideo), this.getApplicationContext(), getFloatHideView());
		loader.setControlDelegate(this);
		_listItem.add(loader);
		// Saves all pending items, the new one included, before its download starts.
		saveAndCountine();
		if (_listItem.size() == 1 || bIsNext) {
			loader.download();
		}
		return true;
	}
	
	public void saveAndCountine() {
		for (int i=0; i<_listItem.size(); ++i) {
			TLoaderItem loaderItem = _listItem.get(i);
			loaderItem.save();
		}
	}
	
	/**
	 * Resumes after a restart. An item already in link or loading state wins, since the scan
	 * breaks on it; otherwise the first waiting item starts. E.g. states [wait, loading, wait]
	 * start index 1, and [wait, wait] start index 0.
	 */
	private void startDownload() {
		int nLoading = -1;
		int nWaite = -1;
		for (int i=0; i<_listItem.size(); ++i) {
			TLoaderItem loaderItem = _listItem.get(i);
			if (loaderItem.objData.state == TLoaderInfo.dsLoading || loaderItem.objData.state == TLoaderInfo.dsLink) {
				nLoading = i;
				break;
			} else if (loaderItem.objData.state == TLoaderInfo.dsWait && nWaite == -1) {
				nWaite = i;
			}
		}
		if (nLoading != -1) {
			TLoaderItem loaderItem = _listItem.get(nLoading);
			loaderItem.download();
		} else if (nWaite != -1) {
			TLoaderItem loaderItem = _listItem.get(nWaite);
			loaderItem.download();
		}
	}
	
	/**
	 * Each subdirectory is expected to hold a video.dat with a serialized TLoaderInfo; a folder
	 * without it, or whose file reads back as null, is skipped. File.listFiles gives no fixed
	 * order, so the restored queue order can differ between runs.
	 */
	private void initReadObject() {
		String strVideoDir = MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir);
		File dir = new File(strVideoDir);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				String strItem = file.getAbsolutePath() + Constants.VideoCacheFile;
				File fileItem = new File(strItem);
				if (fileItem.exists()) {
					TLoaderInfo lItem = (TLoaderInfo) FileUtil.readSerObjectFromFile(fileItem);
					if (lItem != null) {
						if (lItem.state == TLoaderInfo.dsFinish) {
							TLoaderItem loader = new TLoaderItem(lItem, this.getApplicationContext(), null);
							_listFinish.add(loader);
						} else {
							TLoaderItem loader = new TLoaderItem(lItem, this.getApplicationContext(), getFloatHideView());
							loader.setControlDelegate(this);
							_listItem.add(loader);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void nextStartLoad() {
		boolean bLoading = false;
		int nWait = -1;
		for (int i=0; i<_listItem.size(); ++i) {
			TLoaderItem tempItem = _listItem.get(i);
			// Keeps the first waiting item, as startDownload does. Any loading item stops the
			// scan, and then nothing starts.
			if (tempItem.objData.state == TLoaderInfo.dsWait) {
				if (nWait == -1) {
					nWait = i;
				}
				continue;
			}
			
			if (tempItem.objData.state == TLoaderInfo.dsLink || tempItem.objData.state == TLoaderInfo.dsLoading) {
				bLoading = true;
				break;
			}
		}
		
		if (!bLoading && nWait != -1) {
			TLoaderItem loaderItem = _listItem.get(nWait);
			loaderItem.download();
		}
	}
	
	@Override
	public boolean isLoading() {
		for (int i=0; i<_listItem.size(); ++i) {
			TLoaderItem tempItem = _listItem.get(i);
			if (tempItem.objData.state == TLoaderInfo.dsWait || tempItem.objData.state == TLoaderInfo.dsLoading
					|| tempItem.objData.state == TLoaderInfo.dsLink) {
				return true;
			} 
		}
		return false;
	}
	
	@Override
	public void didFinishItem(TLoaderItem loaderItem) {
		// The item changes lists before nextStartLoad scans, so its own state no longer blocks the
		// next start.
		_listFinish.add(loaderItem);
		_listItem.remove(loaderItem);
		
		if (_listItem.size() > 0) {
			nextStartLoad();
		}
		
		if (_binder.delegate != null) {
			// The binder delegate is invoked on the main thread, if the client has not cleared it
			// by then.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (_binder.getDelegate() != null) {
						_binder.getDelegate().finishItem();
					}
				}
			});
		}
	}
	
	/**
	 * Lazily builds the single hidden WebView for all pending loaders; synchronized so two first
	 * calls cannot create two views. It is attached to the WindowManager as a 100x100 window that
	 * takes no focus or touches, so pages can load with no activity on screen.
	 */
	public synchronized VideoEnabledWebView getFloatHideView() {
		if (g_webView == null) {
			g_webView = new VideoEnabledWebView(this.getApplicationContext());
			g_webView.setVisibility(View.GONE);
			g_webView.autoBlack = true;
			
//			Add this VideoEnabledWebView to the WindowManager
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.width = 100;
			params.height = 100;
			
			wm.addView(g_webView, params);
			
//			We will need to set up our WebSettings before we can do much with the WebView, since javascript isn't enabled by default
			@SuppressLint("SetJavaScriptEnabled")
			WebSettings webSettings = g_webView.getSettings();
			// JavaScript, automatic window opening and the user agent are set before any page is
			// loaded.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setUserAgentString(Constants.PLAY_USEAGENT);
			
			_webChromeClient = new VideoEnabledWebChromeClient(null, null, null, g_webView) {
//				Subscribe to standard events, such as onProgressChanged()
				@Override
				public void onProgressChanged(WebView view, int progress) {
				}
			};
			g_webView.setWebChromeClient(_webChromeClient);
			g_webView.createWebViewClient();
		}
		return g_webView;
	}
	
	public interface IDownloadBinderDelegate {
		public void finishItem();
	}

	/**
	 * Handed to bound clients; its getters return the service's own list objects, not copies.
	 */
	public class DownloadBinder extends Binder {
		public IDownloadBinderDelegate delegate = null;
		
		public void setDelegate(IDownloadBinderDelegate delegate) {
			this.delegate = delegate;
		}
		
		public IDownloadBinderDelegate getDelegate() {
			return delegate;
		}
		
		public List<TLoaderItem> getLoadItems() {
			return _listItem;
		}
		
		public List<TLoaderItem> getFinishItems() {
			return _listFinish;
		}
		
		/**
		 * 删除下载完成的视频,以及找到对应的目录
		 */
		public void deleteFinishItems() {
			// Runs backwards so removing index i does not shift entries still to visit; only items
			// with editState set are deleted.
			for (int i=_listFinish.size()-1; i>=0; --i) {
				TLoaderItem loadItem = _listFinish.get(i);
				if (loadItem.editState) {
					loadItem.delete();
					_listFinish.remove(i);
				}
			}
		}
		
		public long getCacheSize() {
			long lFile = 0;
			// Sums fileSize over finished items only, so pending downloads are not counted; 0 when
			// nothing has finished.
			for (int i=_listFinish.size()-1; i>=0; --i) {
				TLoaderItem loadItem = _listFinish.get(i);
				lFile += loadItem.objData.fileSize;
			}
			return lFile;
		}
		
		public void deleteLoadingItems() {  // 删除列表里的对象，包括文件夹、以及下载列表对象
			// Same backward removal as deleteFinishItems, applied to pending items marked by
			// editState.
			for (int i=_listItem.size()-1; i>=0; --i) {
				TLoaderItem loadItem = _listItem.get(i);
				if (loadItem.editState) {
					loadItem.delete();
					_listItem.remove(i);
				}
			}
		}
		
		public void addVideo(final String strJson) {
			// Empty input is dropped without queuing anything.
			if (!MobileUtil.isEmptyString(strJson)) {
				addItem(strJson);
			}
		}
		
		public void save() {
			saveAndCountine();
		}
	}
}
