/*
 * Manages one video download: it finds a direct media URL, runs the transfer on an AsyncTask and
 * keeps progress by serializing objData to video.dat in the item's cache directory. When no
 * download URL is stored, a web view parses the play page and reports the URL back through the
 * listener callbacks. The first response is sniffed: a playlist is saved, parsed into segment URLs
 * and each segment is written as video_N.ts; any other body is kept as video.mp4 and later resumed
 * with a Range header. State changes go to a per-item delegate and to a control delegate that
 * finishes items and starts the next one. The volatile _stopDownload flag is polled by the
 * background loops to stop, and _bDelete defers removal of the directory until the task ends.
 */
package com.garnoRel.boluotv.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.garnoRel.boluotv.Dependencies.cprcrack.VideoEnabledWebView;
import com.garnoRel.boluotv.network.HttpClientUtil;
import com.garnoRel.boluotv.system.Constants;
import com.garnoRel.boluotv.util.FileUtil;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.util.SLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class TLoaderItem implements VideoEnabledWebView.OnParseUrlListener {
	private static final String Tag = "download";
	/**
	 * Shared between the calling thread and the background task: state, percent, totalCurrentSize
	 * and downloadTag are written by the task and read by the timer, the delegates and save().
	 */
	public TLoaderInfo objData;

	private TLoaderItemDelegate _delegate = null;
	private TLoaderControlDelegate _control = null;
	private VideoEnabledWebView _webView = null;
	private Context _cnt;

	private Handler _hander;
	public boolean editState = false;

	/**
	 * Created by startTimer and cancelled and set to null by stopTimer, so a new Timer is built
	 * for each start.
	 */
	private Timer mTimer = null;

	/**
	 * Byte count seen at the previous timer tick; the next tick's difference from it becomes
	 * _lRate.
	 */
	private long _lCurLen = 0;
	private long _lRate = 0;

	/**
	 * Starts true, so the read loops do nothing until sendStartDownload clears it; every loop
	 * checks it once per buffer.
	 */
	private volatile boolean _stopDownload = true;
	/**
	 * Set only by delete() during loading or linking; it turns save() into a no-op and makes
	 * onPostExecute or onCancelled remove the directory.
	 */
	private volatile boolean _bDelete = false;

	/**
	 * didDownloadRate from the timer is posted to the main looper, while stopTimer calls it
	 * directly with an empty string to clear the shown rate.
	 */
	public interface TLoaderItemDelegate {
		/**
		 * 下载百分比
		 * 
		 * @param fPercent
		 */
		void didDownloadPercent(float fPercent);

		/**
		 * 下载新的状态
		 * 
		 * @param newState
		 */
		void downloadStateChange(int newState);

		/**
		 * 下载错误
		 */
		void downloadDidError();

		/**
		 * 开始下载
		 */
		void downloadDidStartLoad();

		/**
		 * 下载完成
		 */
		void downloadDidFinishLoad();

		/**
		 * 下载速度
		 * 
		 * @param strRate
		 */
		void didDownloadRate(String strRate);
	}

	/**
	 * didFinishItem is called after a finished download, nextStartLoad after an error, pause or
	 * wait, and isLoading decides in autoChangeState whether to start or queue.
	 */
	public interface TLoaderControlDelegate {
		/**
		 * 下载完成这条目
		 * 
		 * @param item
		 */
		void didFinishItem(TLoaderItem item);

		/**
		 * 开始下一个下载事件
		 */
		void nextStartLoad();

		/**
		 * 判断是否有在下载的
		 * 
		 * @return
		 */
		boolean isLoading();
	}

	/**
	 * Only the episode ids are compared; every other field of the two items is ignored.
	 */
	public boolean isEqualsVideo(TLoaderItem item) {
		if (this.objData.getEpisodeId() == item.objData.getEpisodeId()) {
			return true;
		}
		return false;
	}

	public TLoaderItem(TLoaderInfo itemData, Context cnt, VideoEnabledWebView webView) {
		_webView = webView;
		_cnt = cnt;
		objData = itemData;
	}

	/**
	 * Missing keys give "" from optString and 0 from optInt; if the text is not JSON, objData
	 * stays null and download() reports an error. The "id" value fills both videoKey and videoId.
	 */
	public TLoaderItem(String strData, Context cnt, VideoEnabledWebView webView) {
		_cnt = cnt;
		_webView = webView;
		try {
			JSONObject objItem = new JSONObject(strData);
			objData = new TLoaderInfo();
			objData.videoKey = objItem.optString("id");
			objData.videoCover = objItem.optString("cover");
			objData.setEpisodeId(objItem.optInt("episode"));
			objData.setPlayUrl(objItem.optString("playUrl"));
			objData.setVideoDataId(objItem.optInt("videoId"));
			objData.setVideoId(objItem.optInt("id"));
			objData.setVideoName(objItem.optString("name"));
			// Without videoplayUrl the download URL stays empty, so download() first resolves it
			// through the web view.
			if (objItem.has("videoplayUrl")) {
				objData.downloadUrl = objItem.optString("videoplayUrl");
			}
		} catch (Exception e) {
			SLog.e(e.getMessage(), e);
		}
	}

	/**
	 * objData.state indexes the labels directly, so it must lie between 0 and 5; any other value
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public String stateToText() {
		String[] listDes = { "下载错误,点击重试", "缓存中", "下载完成", "等待中", "暂停中", "连接中" };
		return listDes[objData.state];
	}

	/**
	 * 保存此下载item
	 */
	public void save() {
		// The item directory is created if needed, and an old video.dat is removed before the new
		// serialized copy is written.
		if (!_bDelete) {
			String strVideoDir = MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir) + "/" + objData.videoKey;
			File desFile = new File(strVideoDir);
			if (!desFile.exists()) {
				desFile.mkdirs();
			}
			strVideoDir += "/video.dat";
			desFile = new File(strVideoDir);
			if (desFile.exists())
				desFile.delete();
			FileUtil.saveSerObjectToFile(objData, strVideoDir);
		}
	}

	public void delete() {
		// While the task is downloading (1), files are still in use, so deletion is deferred: the
		// item is stopped and marked, save() becomes a no-op, and the task's end removes the
		// directory later. While the page is being parsed (5), no task runs yet: the parse is
		// stopped and the directory removed at once.
		if (objData.state == TLoaderInfo.dsLoading || objData.state == TLoaderInfo.dsLink) {
			if (_webView != null)
				_webView.stopParse();
			if (objData.state == TLoaderInfo.dsLink)
				onDelete();
			stopTimer();
			objData.state = TLoaderInfo.dsPause;
			_bDelete = true;
			_stopDownload = true;
		} else {
			onDelete();
		}
	}

	/**
	 * Removes the whole item directory, including video.dat and any downloaded media.
	 */
	private void onDelete() {
		String strVideoDir = MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir) + "/" + objData.videoKey;
		File desFile = new File(strVideoDir);
		FileUtil.deleteFile(desFile);
	}

	/**
	 * 下载入口
	 */
	public void download() {
		// Three paths: no data reports an error, an empty download URL starts page parsing in the
		// web view with a user agent chosen for the play URL, and a known URL starts the task at
		// once.
		if (objData == null) {
			sendErrorDownload();
		} else if (MobileUtil.isEmptyString(objData.downloadUrl)) {
			sendLinkDownload();
			_webView.getSettings().setUserAgentString(Constants.getUseAgent(objData.getPlayUrl()));
			_webView.setOnParseUrlListener(this);
			_webView.loadUrl(objData.getPlayUrl());
		} else {
			sendStartDownload();
			new DownloadFilesTask().execute(objData.downloadUrl);
		}
	}

	@Override
	public void onVideoUrl(String strUrl) {
		// The listener is cleared first, so later parse callbacks from the same page no longer
		// reach this item.
		_webView.setOnParseUrlListener(null);
		if (MobileUtil.isEmptyString(strUrl)) {
			sendErrorDownload();
		} else {
			SLog.d(Tag, strUrl);
			// A second-level URL reported earlier by onSecondVideoUrl takes precedence over
			// strUrl, and it is reset to "" so a later parse starts without it.
			if (!MobileUtil.isEmptyString(_strSecondUrl)) {
				objData.downloadUrl = new String(_strSecondUrl);
				_strSecondUrl = "";
			} else {
				objData.downloadUrl = strUrl;
			}
			sendStartDownload();
			new DownloadFilesTask().execute(objData.downloadUrl);
		}
	}

	@Override
	public void onFinishLoad() {
	}

	// 解析下一级地址
	private String _strSecondUrl = "";

	@Override
	public void onSecondVideoUrl(String strUrl) {
		_strSecondUrl = strUrl;
	}

	@Override
	public void onErrorParse() {
		sendErrorDownload();
	}

	/*
	 * Download 内部类
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {
		/**
		 * Each read fills at most 1024 bytes, and progress is published after more than 5120 bytes
		 * (DefaultPercent) since the last publication.
		 */
		private static final int DefaultBuffer = 1024;
		private static final int DefaultPercent = DefaultBuffer * 5;

		@Override
		protected Long doInBackground(String... urls) {
			// The branch follows the downloadTag saved by an earlier run: segment downloads and
			// mp4 downloads resume directly, while any other tag sniffs the URL first. The result
			// is always 0; the outcome lives in objData.state, which onPostExecute reads.
			objData.state = TLoaderInfo.dsLoading;
			try {
				// Publishes the stored percent first, so a resumed item shows its earlier progress
				// at once.
				publishProgress((int) objData.percent);
				if (objData.downloadTag == TLoaderInfo.VideoM3u8TSTag) {
					downloadAllTs();
					save();
				} else if (objData.downloadTag == TLoaderInfo.VideoMp4Tag) {
					if (!downloadMp4()) {
						objData.state = TLoaderInfo.dsError;
					} else if (!_stopDownload) {
						publishProgress(100);
						objData.state = TLoaderInfo.dsFinish;
					}
					save();
				} else {
					int nTag = downloadFirstFragment(urls[0]);
					if (_stopDownload) {
						// Cancelling makes onCancelled run instead of onPostExecute, so a stop
						// during sniffing sends no error or finish event.
						cancel(true);
					} else {
						if (nTag == TLoaderInfo.VideoM3u8Tag) {
							// Persists the parsed segment list and local play path before the long
							// segment loop begins.
							save();
							downloadAllTs();
						} else if (nTag == TLoaderInfo.VideoMp4Tag) {
							// downloadFirstFragment has already written the whole mp4 body, so
							// only the state needs setting.
							publishProgress(100);
							objData.state = TLoaderInfo.dsFinish;
						} else {
							objData.state = TLoaderInfo.dsError;
						}
						save();
					}
				}
			} catch (OutOfMemoryError e) {
				// Only logged: the state is left as it was, so onPostExecute sends neither an
				// error nor a finish event.
				SLog.e(e.toString(), e);
			} catch (Exception e) {
				// Any other failure marks the item as failed and persists it before onPostExecute
				// reports the error.
				objData.state = TLoaderInfo.dsError;
				save();
				SLog.e(e.toString(), e);
			}
			return 0L;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (_delegate != null) {
				// The published integer is not used; the delegate gets the float percent straight
				// from objData.
				_delegate.didDownloadPercent(objData.percent);
			}
		}

		@Override
		protected void onPostExecute(Long result) {
			// Only error and finish are reported here; pause and wait were reported by the call
			// that set them.
			switch (objData.state) {
			case TLoaderInfo.dsError:
				sendErrorDownload();
				break;
			case TLoaderInfo.dsFinish:
				sendFinishDownload();
				break;
			}
			if (_bDelete) {
				TLoaderItem.this.onDelete();
			}
		}

		@Override
		protected void onCancelled(Long result) {
			// A stop during the first fragment cancels the task, and onPostExecute is not called.
			if (_bDelete) {
				TLoaderItem.this.onDelete();
			}
		}

		/**
		 * Reads the first 1024 bytes, decides between playlist and mp4 using those bytes decoded
		 * with the default charset, and writes them with the rest of the body to source.m3u8 or
		 * video.mp4. It returns the new downloadTag, which stays VideoNone on a non-200 status, an
		 * empty body or a playlist that does not parse.
		 */
		private int downloadFirstFragment(String strUrl) throws Exception {
			int nRel = 0;
			InputStream is = null;
			BufferedInputStream bis = null;
			HttpGet httpRequest = null;
			HttpResponse httpResponse = null;
			String strVideoDir = "";
			// Reset first, so every early exit reports an unknown type.
			objData.downloadTag = TLoaderInfo.VideoNone;
			httpRequest = new HttpGet(strUrl);
			httpRequest.addHeader("User-Agent", Constants.getUseAgent(objData.downloadUrl));
			httpRequest.addHeader("X-Playback-Session-Id", Constants.getPlayBackId());
			HttpClient httpClient = HttpClientUtil.getHttpClient(_cnt);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				is = httpResponse.getEntity().getContent();
				bis = new BufferedInputStream(is);
				byte[] data = new byte[DefaultBuffer];
				nRel = bis.read(data);
				if (nRel != -1) {
					String strName = "source.m3u8";
					if (TParseM3u8File.isM3u8File(new String(data))) {
						objData.downloadTag = TLoaderInfo.VideoM3u8Tag;
						SLog.d(Tag, strName);
					} else {
						strName = "video.mp4";
						objData.downloadTag = TLoaderInfo.VideoMp4Tag;
						objData.loctionPlayUrl = MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir) + "/" + objData.videoKey + "/" + strName;
						SLog.d(Tag, strName);
						// Content length is -1 when the server does not send it; the fileSize > 0
						// test below then skips percent updates.
						objData.fileSize = httpResponse.getEntity().getContentLength();
						// Saving the tag and local path before reading the body lets a stop midway
						// resume through downloadMp4.
						save();
					}
					strVideoDir = createDownloadDir(strName);
					File fileVideo = new File(strVideoDir);
					if (fileVideo.exists())
						fileVideo.delete();
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(fileVideo));
					int nSize = 0;
					long nTotalLen = 0;
					try {
						// The first chunk, already read for sniffing, is counted and written
						// before the loop reads the rest.
						objData.totalCurrentSize += nRel;
						bufferedOutputStream.write(data, 0, nRel);
						while (nSize != -1 && !_stopDownload) {
							nSize = bis.read(data);
							if (nSize != -1) {
								objData.totalCurrentSize += nSize;
								bufferedOutputStream.write(data, 0, nSize);
								if (objData.downloadTag == TLoaderInfo.VideoMp4Tag) {
									nTotalLen += nSize;
									// Progress is published about every 5 KB when the length is known.
									// Because the test is strictly greater, with 1024-byte reads it
									// fires after 6 reads (6144 > 5120).
									if (nTotalLen > DefaultPercent && objData.fileSize > 0) {
										nTotalLen = 0;
										objData.percent = ((float) objData.totalCurrentSize / (float) objData.fileSize) * 100;
										publishProgress((int) objData.percent);
									}
								}
							}
						}
						bufferedOutputStream.flush();
					} finally {
						bufferedOutputStream.close();
					}
					try {
						// On a stop the state is saved and the request aborted, which drops the
						// connection instead of reading the remaining body.
						if (_stopDownload) {
							save();
							httpRequest.abort();
						}
					} catch (Exception e) {
						SLog.e(e.toString());
					} finally {
						if (bis != null) {
							try {
								bis.close();
							} catch (IOException e) {
								SLog.e(e.toString());
							}
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								SLog.e(e.toString());
							}
						}
						HttpClientUtil.closeExpiredConn(_cnt);
					}
				}

				if (objData.downloadTag == TLoaderInfo.VideoM3u8Tag && !_stopDownload) {
					// parseAndSave gets the downloaded source file, the target video.m3u8 path and
					// a local prefix ending in /video, the same stem as the video_N.ts files that
					// downloadTs writes.
					String strSave = MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir) + "/" + objData.videoKey + "/" + "video.m3u8";
					String strLoc = MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir) + "/" + objData.videoKey + "/video";
					objData.listItem = TParseM3u8File.parseAndSave(strVideoDir, strSave, strLoc);
					objData.loctionPlayUrl = MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir) + "/" + objData.videoKey + "/" + "video.m3u8";
					if (objData.listItem == null) {
						// A null segment list leaves the tag as VideoNone, so doInBackground marks
						// the item as failed.
						objData.downloadTag = TLoaderInfo.VideoNone;
					}
				}
			} else {
				// An unread answer would keep its pooled connection.
				httpRequest.abort();
			}
			return objData.downloadTag;
		}

		private void downloadAllTs() throws Exception {
			// Percent is the share of segments started: before segment 3 of 10 it shows 30. An
			// empty list finishes at once. A failed segment sets an error, while a stop returns
			// with the state left by the stopping call.
			objData.downloadTag = TLoaderInfo.VideoM3u8TSTag;
			SLog.d(Tag, "video.m3u8");
			searchIndex();
			int nSize = objData.listItem.size();
			for (int i = objData.nIndexDownload; i < nSize; i++) {
				objData.percent = ((float) i / (float) nSize) * 100;
				publishProgress((int) objData.percent);
				if (downloadTs(objData.listItem.get(i), i)) {
					if (_stopDownload) {
						return;
					}
				} else {
					objData.state = TLoaderInfo.dsError;
					return;
				}
			}
			publishProgress(100);
			objData.state = TLoaderInfo.dsFinish;
		}

		/**
		 * Counts the consecutive files video_0.ts, video_1.ts and so on. If files 0 to 4 exist,
		 * nIndex reaches 5, video_4.ts is deleted and the download resumes at 4. A missing
		 * directory leaves nIndexDownload unchanged.
		 */
		private void searchIndex() {
			String strVideoDir = MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir) + "/" + objData.videoKey;
			File dir = new File(strVideoDir);
			// 遍历目录
			File[] files = dir.listFiles();
			if (files == null)
				return;
			int nIndex = 0;
			while (true) {
				String strItem = strVideoDir + String.format("/video_%d.ts", nIndex);
				File fileItem = new File(strItem);
				if (!fileItem.exists()) {
					break;
				}
				nIndex++;
			}
			if (nIndex == 0) {
				nIndex = 0;
			} else {
				// the last fragment may be incomplete, download it again
				nIndex--;
				String strItem = strVideoDir + String.format("/video_%d.ts", nIndex);
				File fileEnd = new File(strItem);
				fileEnd.delete();
			}
			objData.nIndexDownload = nIndex;
		}

		private boolean downloadTs(String strUrl, int nIndex) throws Exception {
			boolean bSuccess = false;
			InputStream is = null;
			BufferedInputStream bis = null;
			HttpGet httpRequest = null;
			HttpResponse httpResponse = null;
			// Recorded before the request, so a saved record points at the segment in progress.
			objData.nIndexDownload = nIndex;
			httpRequest = new HttpGet(strUrl);
			httpRequest.addHeader("User-Agent", Constants.getUseAgent(objData.downloadUrl));
			httpRequest.addHeader("X-Playback-Session-Id", Constants.getPlayBackId());
			HttpClient httpClient = HttpClientUtil.getHttpClient(_cnt);
			httpResponse = httpClient.execute(httpRequest);
			int nStatus = httpResponse.getStatusLine().getStatusCode();
			SLog.d(Tag, String.format("status: %d", nStatus));
			// Returns true on a 200 answer even if a stop cut the segment short; the caller checks
			// _stopDownload itself. Any other status aborts the request and returns false.
			if (nStatus == HttpStatus.SC_OK) {
				is = httpResponse.getEntity().getContent();
				bis = new BufferedInputStream(is);
				byte[] data = new byte[DefaultBuffer];
				String strFileTs = createDownloadDir(String.format("video_%d.ts", nIndex));
				File fileTs = new File(strFileTs);
				if (fileTs.exists())
					fileTs.delete();
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(fileTs));
				int nSize = 0;
				try {
					while (nSize != -1 && !_stopDownload) {
						nSize = bis.read(data);
						if (nSize != -1) {
							objData.totalCurrentSize += nSize;
							bufferedOutputStream.write(data, 0, nSize);
						}
					}
					bufferedOutputStream.flush();
				} finally {
					bufferedOutputStream.close();
				}
				try {
					if (_stopDownload) {
						httpRequest.abort();
					}
				} catch (Exception e) {
					SLog.e(e.toString());
				} finally {
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							SLog.e(e.toString());
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							SLog.e(e.toString());
						}
					}
					HttpClientUtil.closeExpiredConn(_cnt);
				}
				SLog.d(Tag, strFileTs);
				bSuccess = true;
			} else {
				httpRequest.abort();
			}
			return bSuccess;
		}

		private boolean downloadMp4() throws Exception {
			InputStream is = null;
			BufferedInputStream bis = null;
			HttpGet httpRequest = null;
			HttpResponse httpResponse = null;
			httpRequest = new HttpGet(objData.downloadUrl);
			httpRequest.addHeader("User-Agent", Constants.getUseAgent(objData.downloadUrl));
			httpRequest.addHeader("X-Playback-Session-Id", Constants.getPlayBackId());
			// Resuming starts from the bytes already in video.mp4: a 206 answer is appended to them,
			// a 200 answer (a server that ignores Range) rewrites the file from the start.
			objData.totalCurrentSize = new File(createDownloadDir("video.mp4")).length();
			if (objData.totalCurrentSize > 0) {
				httpRequest.addHeader("Range", String.format("bytes=%d-", objData.totalCurrentSize));
			}
			HttpClient httpClient = HttpClientUtil.getHttpClient(_cnt);
			httpResponse = httpClient.execute(httpRequest);
			int nStatus = httpResponse.getStatusLine().getStatusCode();
			SLog.d(Tag, String.format("status: %d", nStatus));
			// Returns true for 200 or 206 whether or not the body was read to the end; any other
			// status aborts the request and returns false.
			if (nStatus == HttpStatus.SC_OK || nStatus == HttpStatus.SC_PARTIAL_CONTENT) {
				if (nStatus == HttpStatus.SC_OK)
					objData.totalCurrentSize = 0;
				is = httpResponse.getEntity().getContent();
				bis = new BufferedInputStream(is);
				byte[] data = new byte[DefaultBuffer];
				String strFile = createDownloadDir("video.mp4");
				File fileMp4 = new File(strFile);
				// The file is opened in append mode only for a 206 answer.
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(fileMp4, nStatus == HttpStatus.SC_PARTIAL_CONTENT));
				int nSize = 0;
				long nTotalLen = 0;
				try {
					while (nSize != -1 && !_stopDownload) {
						nSize = bis.read(data);
						if (nSize != -1) {
							objData.totalCurrentSize += nSize;
							bufferedOutputStream.write(data, 0, nSize);
							nTotalLen += nSize;
							// Percent counts earlier bytes too: with fileSize 10,000,000 and
							// totalCurrentSize 2,500,000 it becomes 25.0.
							if (nTotalLen > DefaultPercent && objData.fileSize > 0) {
								nTotalLen = 0;
								objData.percent = ((float) objData.totalCurrentSize / (float) objData.fileSize) * 100;
								publishProgress((int) objData.percent);
							}
						}
					}
					bufferedOutputStream.flush();
				} finally {
					bufferedOutputStream.close();
				}
				try {
					if (_stopDownload) {
						httpRequest.abort();
					}
				} catch (Exception e) {
					SLog.e(e.toString());
				} finally {
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							SLog.e(e.toString());
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							SLog.e(e.toString());
						}
					}
					HttpClientUtil.closeExpiredConn(_cnt);
				}
				return true;
			}
			httpRequest.abort();
			return false;
		}
	}

	/**
	 * Returns the full path of strFileName inside the item's directory after creating that
	 * directory if needed; the file itself is not created.
	 */
	private String createDownloadDir(String strFileName) {
		String strVideoDir = MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir) + "/" + objData.videoKey + "/" + strFileName;
		File desFile = new File(strVideoDir);
		String parent = desFile.getParent();
		desFile = new File(parent);
		if (!desFile.exists()) {
			desFile.mkdirs();
		}
		return strVideoDir;
	}

	private void sendLinkDownload() {
		SLog.d(Tag, "dsLink");
		// The stop flag stays true while the page is parsed, since no transfer runs yet.
		objData.state = TLoaderInfo.dsLink;
		_stopDownload = true;
		if (_delegate != null) {
			_delegate.downloadStateChange(objData.state);
		}
	}

	private void sendStartDownload() {
		SLog.d(Tag, "dsLoading");
		// Cleared before the task starts, because the read loops exit as soon as the flag is true.
		_stopDownload = false;
		objData.state = TLoaderInfo.dsLoading;
		startTimer();
		if (_delegate != null) {
			_delegate.downloadDidStartLoad();
		}
		if (_delegate != null) {
			_delegate.downloadStateChange(objData.state);
		}
	}

	private void sendFinishDownload() {
		SLog.d(Tag, "dsFinish");
		// The recorded size becomes the bytes actually counted, and the segment list is emptied
		// before save().
		objData.fileSize = objData.totalCurrentSize;
		if (objData.listItem != null)
			objData.listItem.clear();
		_stopDownload = true;
		stopTimer();
		save();
		if (_delegate != null) {
			_delegate.downloadStateChange(objData.state);
		}
		if (_delegate != null) {
			_delegate.downloadDidFinishLoad();
		}
		if (_control != null) {
			_control.didFinishItem(this);
		}
	}

	/**
	 * Reached from the task's error state, from a failed parse, or when download() finds no data;
	 * afterwards the control delegate starts the next item.
	 */
	private void sendErrorDownload() {
		SLog.d(Tag, "dsError");
		_stopDownload = true;
		if (objData != null)
			objData.state = TLoaderInfo.dsError;
		stopTimer();
		if (_delegate != null) {
			_delegate.downloadDidError();
		}
		if (_delegate != null) {
			_delegate.downloadStateChange(objData.state);
		}
		if (_control != null) {
			_control.nextStartLoad();
		}
	}

	/**
	 * Each call schedules a new task that runs every 1000 ms after a first delay of 1000 ms. If
	 * totalCurrentSize goes from 300,000 to 420,000 between ticks, _lRate is 120,000, shown per
	 * second; while _lCurLen is 0 a tick only records the sample.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (_hander == null) {
			_hander = new Handler(Looper.getMainLooper());
		}

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if (_lCurLen > 0) {
					_lRate = objData.totalCurrentSize - _lCurLen;
					if (_delegate != null) {
						_hander.post(new Runnable() {
							@Override
							public void run() {
								if (_delegate != null)
									_delegate.didDownloadRate(MobileUtil.fileSizeToString(_lRate) + "/s");
							}
						});
					}
				}
				_lCurLen = objData.totalCurrentSize;
			}
		};
		if (mTimer != null)
			mTimer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Cancelling the Timer drops every task scheduled on it, and the empty rate clears the
	 * display.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (_delegate != null) {
			_delegate.didDownloadRate("");
		}
	}

	/**
	 * Setting the flag makes the running task exit at its next buffer; its final state is pause,
	 * so onPostExecute sends nothing more.
	 */
	private void pause() {
		stopTimer();
		objData.state = TLoaderInfo.dsPause;
		_stopDownload = true;
		if (_delegate != null) {
			_delegate.downloadStateChange(objData.state);
		}
		if (_control != null) {
			_control.nextStartLoad();
		}
	}

	/**
	 * Like pause() but marks the item as waiting, the state autoChangeState uses when another item
	 * is already loading.
	 */
	private void waitLoader() {
		stopTimer();
		objData.state = TLoaderInfo.dsWait;
		_stopDownload = true;
		if (_delegate != null) {
			_delegate.downloadStateChange(objData.state);
		}
		if (_control != null) {
			_control.nextStartLoad();
		}
	}

	/**
	 * 根据改变状态
	 */
	public void autoChangeState() {
		// Works as a toggle: a failed or paused item starts, or waits if another item is loading,
		// and a waiting or loading item pauses. Other states are left alone, but the delegate is
		// still told the current state.
		switch (objData.state) {
		case TLoaderInfo.dsError:
		case TLoaderInfo.dsPause:
			if (_control.isLoading()) {
				waitLoader();
			} else {
				download();
			}
			break;
		case TLoaderInfo.dsWait:
			pause();
			break;
		case TLoaderInfo.dsLoading:
			pause();
			break;
		}
		if (_delegate != null) {
			_delegate.downloadStateChange(objData.state);
		}
	}

	public void setLoaderDelegate(TLoaderItemDelegate delegate) {
		_delegate = delegate;
	}

	public void setControlDelegate(TLoaderControlDelegate control) {
		_control = control;
	}
}
