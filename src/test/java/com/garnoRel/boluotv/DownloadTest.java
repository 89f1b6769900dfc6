/*
 * Exercises the download queue against the local test server. TDownloadVideo queues TLoaderItems
 * built from video and episode JSON, the bound DownloadService runs one item at a time, and files
 * land in a folder named by each item's videoKey. Throttle, added as an interceptor to the app's
 * shared DefaultHttpClient, holds or breaks movie 201's mp4 part-way through so a test can act
 * while the item is loading; tearDown releases it and removes it. Other tests drive the downloads
 * screen, reload saved items in a new service, parse m3u8 files and serve a folder through
 * WebServer.
 */
package com.garnoRel.boluotv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnoRel.boluotv.Dependencies.cprcrack.VideoEnabledWebView;
import com.garnoRel.boluotv.Dependencies.webserver.WebServer;
import com.garnoRel.boluotv.download.TDownloadVideo;
import com.garnoRel.boluotv.download.TLoaderInfo;
import com.garnoRel.boluotv.download.TLoaderItem;
import com.garnoRel.boluotv.download.TParseM3u8File;
import com.garnoRel.boluotv.network.HttpClientUtil;
import com.garnoRel.boluotv.service.DownloadService;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.util.MobileUtil;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The download queue and its service, the downloads screen, WebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private DownloadService _service;

	/**
	 * Rides on the app's shared HTTP client: records each mp4 request's Range and holds the first
	 * whole mp4 answer after 8 KB until released, so the item stays loading meanwhile, or fails its
	 * read there when cut.
	 */
	static class Throttle implements HttpRequestInterceptor, HttpResponseInterceptor {
		/**
		 * reached opens when the stream first stops at 8 KB, release lets it continue, and closed
		 * opens on the first close; each latch opens once.
		 */
		final CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1), closed = new CountDownLatch(1);
		/**
		 * Copy-on-write because the download thread adds entries while the test thread reads them.
		 */
		final List<String> ranges = new CopyOnWriteArrayList<>();
		private static final String MP4 = "throttled.mp4";
		/**
		 * Only the first 200 mp4 answer is wrapped; a resume answered with 206, or any later whole
		 * answer, streams unhindered.
		 */
		private boolean _armed = true;
		/**
		 * When set, the stream throws at 8 KB instead of waiting, so the item fails after saving
		 * its first bytes.
		 */
		boolean cut = false;

		@Override
		public void process(HttpRequest request, HttpContext context) {
			// only movie 201's mp4: downloads a test before queued may still be running
			if (request.getRequestLine().getUri().endsWith("/media/201001.mp4")) {
				Header range = request.getFirstHeader("Range");
				ranges.add(range == null ? "" : range.getValue());
				// The mark on the HttpContext ties the later response callback to this request.
				context.setAttribute(MP4, Boolean.TRUE);
			}
		}

		@Override
		public void process(HttpResponse response, HttpContext context) {
			if (!_armed || response.getStatusLine().getStatusCode() != 200 || context.getAttribute(MP4) == null) {
				return;
			}
			_armed = false;
			response.setEntity(new HttpEntityWrapper(response.getEntity()) {
				@Override
				public InputStream getContent() throws IOException {
					return new FilterInputStream(super.getContent()) {
						private int _count = 0;

						@Override
						public int read(byte[] b, int off, int len) throws IOException {
							// Once 8192 bytes are read and release is still closed, each read
							// opens reached and then either throws or waits up to 15 seconds;
							// after release opens, reads pass straight through.
							if (_count >= 8192 && release.getCount() > 0) {
								reached.countDown();
								if (cut) {
									throw new IOException("connection lost");
								}
								try {
									release.await(15, TimeUnit.SECONDS);
								} catch (InterruptedException e) {
									throw new IOException(e);
								}
							}
							// Reads are capped at the bytes left before 8192, so the stream stops
							// at exactly 8 KB: with 5000 already read and len 8192, this asks for
							// 3192.
							int n = super.read(b, off, _count < 8192 ? Math.min(len, 8192 - _count) : len);
							// A -1 at end of stream must not lower the count.
							_count += Math.max(n, 0);
							return n;
						}

						@Override
						public void close() throws IOException {
							try {
								super.close();
							} finally {
								// Opens closed even when closing the wrapped stream throws.
								closed.countDown();
							}
						}
					};
				}
			});
		}
	}

	private Throttle _throttle;

	@Before
	public void setUp() {
		TestHost.reset();
		TestHost.startServer();
	}

	@After
	public void tearDown() {
		if (_throttle != null) {
			// Opening release lets a still-blocked download thread finish, and removing both
			// interceptors keeps later tests' requests unthrottled.
			_throttle.release.countDown();
			DefaultHttpClient client = (DefaultHttpClient) HttpClientUtil.getHttpClient();
			client.removeRequestInterceptorByClass(Throttle.class);
			client.removeResponseInterceptorByClass(Throttle.class);
		}
	}

	private Throttle throttle() {
		_throttle = new Throttle();
		DefaultHttpClient client = (DefaultHttpClient) HttpClientUtil.getHttpClient();
		// The client is shared, so every request the app makes passes through Throttle.
		client.addRequestInterceptor(_throttle);
		client.addResponseInterceptor(_throttle);
		return _throttle;
	}

	private static void await(CountDownLatch latch) throws InterruptedException {
		// A timed-out wait fails the test instead of hanging it.
		assertTrue(latch.await(15, TimeUnit.SECONDS));
	}

	/** The system creates the service, the app binds to it as MainActivity does. */
	private void bind() {
		_service = TestHost.provideDownloadService();
		// dBinder is set only after the looper runs the bind callback, hence the wait.
		TDownloadVideo.getInstance().startDownload();
		TestHost.idleUntil(() -> TDownloadVideo.getInstance().dBinder != null);
	}

	private static JSONObject content(String path) throws Exception {
		return new JSONObject(new String(TestHost.fetch(TestHost.url(path)), StandardCharsets.UTF_8));
	}

	/** Queues the first episode of a video on a site, with the data its detail screen holds. */
	private static TLoaderItem add(int videoId, int siteId) throws Exception {
		JSONObject video = content("/video/" + videoId).getJSONObject("content");
		JSONObject episode = content("/video/" + videoId + "/site/" + siteId).getJSONArray("content").getJSONObject(0);
		TDownloadVideo.getInstance().addVideo(video, episode);
		List<TLoaderItem> list = TDownloadVideo.getInstance().listLoader;
		// addVideo appends, so the new item is the last in listLoader.
		return list.get(list.size() - 1);
	}

	private static File dir(TLoaderItem item) {
		return new File(MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir), item.objData.videoKey);
	}

	/** The Profile tab's "离线缓存" row starts this Intent (the Profile layouts are another area's). */
	private static TDownloadVideoActivity openScreen() {
		return Robolectric.buildActivity(TDownloadVideoActivity.class,
				new Intent(AppUtil.getInstance(), TDownloadVideoActivity.class)).setup().get();
	}

	private static View tapRow(ListView list, int position) {
		View row = TestHost.shownRow(list, position);
		// Clicks through the list's item listener with the row that is on screen, and returns that
		// row for state label checks.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return row;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void queueWaitsThenFindsThePageAddressAndSavesM3u8AndMp4() throws Exception {
		Throttle throttle = throttle();
		bind();
		TLoaderItem mp4 = add(201, 2);
		// Waiting for reached makes sure movie 201 is loading and held before the second item is
		// added, so the second one must wait.
		await(throttle.reached);
		TLoaderItem page = add(202, 4);
		assertEquals(TLoaderInfo.dsLoading, mp4.objData.state);
		assertEquals(TLoaderInfo.dsWait, page.objData.state);

		// the mp4 ends, the waiting item starts: it has no address, the hidden web view finds it
		throttle.release.countDown();
		TestHost.idleUntil(() -> page.objData.state == TLoaderInfo.dsLink);
		assertEquals(1, TDownloadVideo.getInstance().listFinish.size());
		// The service's hidden web view loads the play page; TestHost.pageLoaded reports it
		// finished so the service can read the video address from it.
		WebView web = _service.getFloatHideView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(TestHost.url("/play/202001"), url);
		TestHost.pageLoaded((VideoEnabledWebView) web);
		TestHost.idleUntil(() -> TDownloadVideo.getInstance().listFinish.size() == 2);

		// the feature (the page's second video), not the ad
		assertEquals(TestHost.url("/media/202001.m3u8"), page.objData.downloadUrl);
		assertEquals(TLoaderInfo.dsFinish, page.objData.state);
		assertTrue(TDownloadVideo.getInstance().listLoader.isEmpty());
		File m3u8 = dir(page);
		// The local playlist points at local segment paths with CRLF ends, and each segment's
		// bytes equal the server's.
		assertEquals(new File(m3u8, "video.m3u8").getPath(), page.objData.loctionPlayUrl);
		String local = new String(Files.readAllBytes(new File(m3u8, "video.m3u8").toPath()), StandardCharsets.UTF_8);
		for (int i = 0; i < 3; i++) {
			assertTrue(local.contains(m3u8.getPath() + "/video_" + i + ".ts\r\n"));
			assertArrayEquals(TestHost.fetch(TestHost.url("/media/202001/" + i + ".ts")),
					Files.readAllBytes(new File(m3u8, "video_" + i + ".ts").toPath()));
		}
		// No remote address may remain in the local playlist.
		assertFalse(local.contains("http"));
		assertArrayEquals(TestHost.fetch(TestHost.url("/media/201001.mp4")), Files.readAllBytes(new File(mp4.objData.loctionPlayUrl).toPath()));
		assertEquals(new File(dir(mp4), "video.mp4").getPath(), mp4.objData.loctionPlayUrl);
		// Each finished folder also holds video.dat beside the media.
		assertTrue(new File(m3u8, "video.dat").exists() && new File(dir(mp4), "video.dat").exists());
	}

	@Test
	public void aServerErrorOnASegmentEndsInErrorAndEachTapRetries() throws Exception {
		bind();
		TLoaderItem item = add(203, 7);
		// Item 203 on site 7 fails after its first segment: video_0.ts is saved and video_1.ts
		// never is.
		TestHost.idleUntil(() -> item.objData.state == TLoaderInfo.dsError);
		File first = new File(dir(item), "video_0.ts");
		assertFalse(new File(dir(item), "video_1.ts").exists());

		TDownloadVideoActivity screen = openScreen();
		// The right header button shows the download queue list.
		screen.findViewById(R.id.rg_headerRight).performClick();
		ListView list = (ListView) screen.findViewById(R.id.lv_down_listview);
		for (int i = 0; i < 2; i++) {
			// Deleting the first segment each round shows that the retry downloads it again rather
			// than keeping the old file.
			assertTrue(first.delete());
			assertEquals("下载错误,点击重试", text(TestHost.shownRow(list, 0), R.id.tv_load_state));
			View row = tapRow(list, 0);
			// A tap on an errored row restarts it at once: the state and the row's label change
			// before the looper runs.
			assertEquals(TLoaderInfo.dsLoading, item.objData.state);
			assertEquals("缓存中", text(row, R.id.tv_load_state));
			TestHost.idleUntil(() -> "下载错误,点击重试".equals(text(row, R.id.tv_load_state)));
			assertTrue(first.exists());
		}
	}

	@Test
	public void pauseThenResumeContinuesAnMp4WithRange() throws Exception {
		Throttle throttle = throttle();
		bind();
		TLoaderItem item = add(201, 2);
		await(throttle.reached);
		TDownloadVideoActivity screen = openScreen();
		screen.findViewById(R.id.rg_headerRight).performClick();
		ListView list = (ListView) screen.findViewById(R.id.lv_down_listview);
		// A tap on the loading row pauses it; the held stream is then released so the paused task
		// can stop and close it.
		View row = tapRow(list, 0);
		assertEquals(TLoaderInfo.dsPause, item.objData.state);
		assertEquals("暂停中", text(row, R.id.tv_load_state));
		throttle.release.countDown();
		await(throttle.closed);
		// Idling after the close lets the main-thread progress updates reach the row before sizes
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		long kept = item.objData.totalCurrentSize;
		assertEquals(kept, new File(item.objData.loctionPlayUrl).length());
		// The whole file is 29700 bytes, so a kept size between 0 and 29700 means the pause left a
		// partial file.
		assertTrue(kept > 0 && kept < 29700);
		assertEquals((int) item.objData.percent, ((ProgressBar) row.findViewById(R.id.pb_load_percent)).getProgress());
		assertTrue(item.objData.percent > 0);

		tapRow(list, 0);
		TestHost.idleUntil(() -> TDownloadVideo.getInstance().listFinish.contains(item));
		assertEquals(TLoaderInfo.dsFinish, item.objData.state);
		// The first request sent no Range; the resume asks from the kept size, for example
		// bytes=8192- if 8192 bytes were kept.
		assertEquals("bytes=" + kept + "-", throttle.ranges.get(1));
		assertArrayEquals(TestHost.fetch(TestHost.url("/media/201001.mp4")), Files.readAllBytes(new File(item.objData.loctionPlayUrl).toPath()));
		// The labels now count one local video and an empty queue.
		assertEquals("本地视频(1)", ((RadioButton) screen.findViewById(R.id.rg_headerLeft)).getText().toString());
		assertEquals("缓存队列(0)", ((RadioButton) screen.findViewById(R.id.rg_headerRight)).getText().toString());
	}

	@Test
	public void anMp4RetriedAfterAFailedReadStartsFromTheBytesOnDisk() throws Exception {
		// With cut set, the read at 8 KB throws and the item errors with a partial file; the
		// retry's answer is not wrapped, because Throttle wraps only the first 200 answer.
		throttle().cut = true;
		bind();
		TLoaderItem item = add(201, 2);
		TestHost.idleUntil(() -> item.objData.state == TLoaderInfo.dsError);
		TDownloadVideoActivity screen = openScreen();
		screen.findViewById(R.id.rg_headerRight).performClick();
		tapRow((ListView) screen.findViewById(R.id.lv_down_listview), 0);
		TestHost.idleUntil(() -> TDownloadVideo.getInstance().listFinish.contains(item));
		assertArrayEquals(TestHost.fetch(TestHost.url("/media/201001.mp4")), Files.readAllBytes(new File(item.objData.loctionPlayUrl).toPath()));
	}

	@Test
	public void aTapOnAQueuedItemWhileAnotherLoadsPutsItInWaitingAndDeletingTheLoadingOneRemovesIt() throws Exception {
		Throttle throttle = throttle();
		bind();
		TLoaderItem loading = add(201, 2);
		await(throttle.reached);
		TLoaderItem queued = add(203, 7);
		TDownloadVideoActivity screen = openScreen();
		screen.findViewById(R.id.rg_headerRight).performClick();
		ListView list = (ListView) screen.findViewById(R.id.lv_down_listview);
		// Row 1 is the item added second, waiting behind the loading one.
		assertEquals("等待中", text(TestHost.shownRow(list, 1), R.id.tv_load_state));
		tapRow(list, 1);
		assertEquals(TLoaderInfo.dsPause, queued.objData.state);
		View row = tapRow(list, 1);
		// The first tap paused the waiting item; the second puts it back to waiting, not loading,
		// because another item is still loading.
		assertEquals(TLoaderInfo.dsWait, queued.objData.state);
		assertEquals("等待中", text(row, R.id.tv_load_state));
		assertEquals(TLoaderInfo.dsLoading, loading.objData.state);

		// edit mode: mark the loading item and delete it; its folder goes once its task stops
		screen.rightButton.performClick();
		((CheckBox) TestHost.shownRow(list, 0).findViewById(R.id.cb_dload_delete)).performClick();
		// The first press entered edit mode and the checkbox marked row 0; this press deletes the
		// marked row, and the counter drops at once though the folder goes later.
		screen.rightButton.performClick();
		assertEquals("缓存队列(1)", ((RadioButton) screen.findViewById(R.id.rg_headerRight)).getText().toString());
		// The deleted item's folder goes only after its task stops, which needs the held stream
		// released.
		throttle.release.countDown();
		TestHost.idleUntil(() -> !dir(loading).exists());
		assertTrue(dir(queued).exists());
	}

	@Test
	public void aServiceCreatedAgainListsTheFinishedAndUnfinishedItemsItSaved() throws Exception {
		bind();
		TLoaderItem finished = add(201, 2);
		TestHost.idleUntil(() -> TDownloadVideo.getInstance().listFinish.size() == 1);
		TLoaderItem failed = add(203, 7);
		TestHost.idleUntil(() -> failed.objData.state == TLoaderInfo.dsError);
		TestHost.finishDownloads();

		// A service built directly, not bound through TDownloadVideo, lists the items the first
		// one saved.
		DownloadService again = Robolectric.buildService(DownloadService.class).create().get();
		DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) again.onBind(null);
		assertEquals(1, binder.getFinishItems().size());
		TLoaderInfo info = binder.getFinishItems().get(0).objData;
		assertEquals(finished.objData.loctionPlayUrl, info.loctionPlayUrl);
		// 29700 bytes is movie 201's whole mp4 and the only cached file.
		assertEquals(29700, info.fileSize);
		assertEquals(29700, binder.getCacheSize());
		assertEquals(1, binder.getLoadItems().size());
		info = binder.getLoadItems().get(0).objData;
		// The unfinished item keeps its key, error state and name in the new service.
		assertEquals("203001", info.videoKey);
		assertEquals(TLoaderInfo.dsError, info.state);
		assertEquals(failed.objData.getVideoName(), info.getVideoName());
	}

	@Test
	public void downloadsScreenCountsPlaysAFinishedVideoAndDeletesMarkedItems() throws Exception {
		bind();
		TLoaderItem finished = add(201, 2);
		TestHost.idleUntil(() -> TDownloadVideo.getInstance().listFinish.size() == 1);
		TLoaderItem linking = add(202, 4); // its page is never answered: it stays connecting
		assertEquals(TLoaderInfo.dsLink, linking.objData.state);
		// 1024 available blocks of 4096 bytes give 4 MB, the free space the screen then shows as
		// 4.0 MB.
		ShadowStatFs.registerStats(MobileUtil.getDownloadDir(), 4096, 2048, 1024);

		TDownloadVideoActivity screen = openScreen();
		RadioButton left = (RadioButton) screen.findViewById(R.id.rg_headerLeft);
		RadioButton right = (RadioButton) screen.findViewById(R.id.rg_headerRight);
		assertEquals("本地视频(1)", left.getText().toString());
		assertEquals("缓存队列(1)", right.getText().toString());
		// 29700 / 1024 is about 29.0, giving the 29.0 KB used figure.
		assertEquals("已使用29.0 KB，剩余可用4.0 MB", text(screen.findViewById(R.id.ll_download_cache), R.id.tCacheView));
		ListView finishList = (ListView) screen.findViewById(R.id.lv_finish_listview);
		assertEquals(View.VISIBLE, finishList.getVisibility());

		View row = tapRow(finishList, 0);
		assertEquals("29.0 KB", text(row, R.id.tv_loadfinish_size));
		// Tapping a finished row starts the player with the local file path and kLoctionPlay set.
		Intent play = TestHost.started(screen, TVitamioPlayer.class);
		assertEquals(finished.objData.loctionPlayUrl, play.getStringExtra("playurl"));
		assertTrue(play.getBooleanExtra("kLoctionPlay", false));

		screen.rightButton.performClick();
		assertEquals("完成", screen.rightButton.getText().toString());
		((CheckBox) TestHost.shownRow(finishList, 0).findViewById(R.id.cb_fload_delete)).performClick();
		screen.rightButton.performClick();
		assertEquals("编辑", screen.rightButton.getText().toString());
		// Finishing edit deletes the marked video's folder and updates the counter, the empty
		// image and the used space.
		assertFalse(dir(finished).exists());
		assertEquals("本地视频(0)", left.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_download_empty).getVisibility());
		assertEquals("已使用0 KB，剩余可用4.0 MB", text(screen.findViewById(R.id.ll_download_cache), R.id.tCacheView));

		right.performClick();
		ListView loadList = (ListView) screen.findViewById(R.id.lv_down_listview);
		assertEquals(View.VISIBLE, loadList.getVisibility());
		assertEquals("连接中", text(TestHost.shownRow(loadList, 0), R.id.tv_load_state));
		screen.rightButton.performClick();
		((CheckBox) TestHost.shownRow(loadList, 0).findViewById(R.id.cb_dload_delete)).performClick();
		screen.rightButton.performClick();
		// The connecting item's folder goes only after its stop completes, so the test polls.
		TestHost.idleUntil(() -> !dir(linking).exists());
		assertEquals("缓存队列(0)", right.getText().toString());
	}

	@Test
	public void webServerServesTheFilesOfAFolder() throws Exception {
		File root = Files.createTempDirectory("www").toFile();
		Files.write(new File(root, "video.m3u8").toPath(), "#EXTM3U\r\n".getBytes(StandardCharsets.UTF_8));
		int port;
		// Binding port 0 picks a free port; the socket is closed before WebServer binds that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		WebServer server = new WebServer(port, root.getPath());
		try {
			assertEquals("#EXTM3U\r\n", new String(TestHost.fetch("http://127.0.0.1:" + port + "/video.m3u8"), StandardCharsets.UTF_8));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aResumeThatAServerAnswersWithTheWholeMp4RewritesTheFile() throws Exception {
		Throttle throttle = throttle();
		bind();
		TLoaderItem item = add(201, 2);
		await(throttle.reached);
		// The first toggle pauses the loading item while its stream is held; releasing the stream
		// lets the paused task stop.
		item.autoChangeState();
		throttle.release.countDown();
		await(throttle.closed);
		assertTrue(new File(item.objData.loctionPlayUrl).length() > 0);
		// a server that ignores Range: it answers 200 with the whole file
		HttpRequestInterceptor noRange = (request, context) -> request.removeHeaders("Range");
		DefaultHttpClient client = (DefaultHttpClient) HttpClientUtil.getHttpClient();
		client.addRequestInterceptor(noRange);
		try {
			// The second toggle resumes with a Range header that the interceptor strips, so the
			// server answers 200 with every byte, and the file must end at 29700 bytes.
			item.autoChangeState();
			TestHost.idleUntil(() -> TDownloadVideo.getInstance().listFinish.contains(item));
		} finally {
			// The lambda has its own class, so removing by that class drops only this interceptor.
			client.removeRequestInterceptorByClass(noRange.getClass());
		}
		assertArrayEquals(TestHost.fetch(TestHost.url("/media/201001.mp4")), Files.readAllBytes(new File(item.objData.loctionPlayUrl).toPath()));
		assertEquals(29700, item.objData.fileSize);
	}

	@Test
	public void anItemFromUnreadableDataReportsAnErrorWhenStarted() {
		// Data that is not JSON must not throw; download still reports to the delegate by asking
		// for the next item.
		TLoaderItem item = new TLoaderItem("{", AppUtil.getInstance(), null);
		boolean[] next = { false };
		item.setControlDelegate(new TLoaderItem.TLoaderControlDelegate() {
			public void didFinishItem(TLoaderItem finished) {
			}

			public void nextStartLoad() {
				next[0] = true;
			}

			public boolean isLoading() {
				return false;
			}
		});
		item.download();
		assertTrue(next[0]);
	}

	@Test
	public void anM3u8WithLfLineEndsKeepsWholeSegmentAddressesAndATruncatedOneIsNotSaved() throws Exception {
		File dir = Files.createTempDirectory("m3u8").toFile();
		File source = new File(dir, "source.m3u8"), local = new File(dir, "video.m3u8");
		// head ends on a tag line, so adding one address completes a two-segment list with LF
		// ends.
		String head = "#EXTM3U\n#EXTINF:10,\nhttp://h/a0.ts\n#EXTINF:10,\n";
		Files.write(source.toPath(), (head + "http://h/a1.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
		// parseAndSave returns the remote segment addresses and writes local names built from the
		// prefix v and each index.
		assertEquals(List.of("http://h/a0.ts", "http://h/a1.ts"), TParseM3u8File.parseAndSave(source.getPath(), local.getPath(), "v"));
		assertEquals("#EXTM3U\n#EXTINF:10,\nv_0.ts\n#EXTINF:10,\nv_1.ts\n#EXT-X-ENDLIST\n",
				new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

		// cut off after the last tag: nothing is saved (a thread, as this used to loop for ever)
		assertTrue(local.delete());
		// Dropping the last LF leaves the source ending on an unfinished tag line with no address
		// after it.
		Files.write(source.toPath(), head.substring(0, head.length() - 1).getBytes(StandardCharsets.UTF_8));
		FutureTask<List<String>> parse = new FutureTask<>(() -> TParseM3u8File.parseAndSave(source.getPath(), local.getPath(), "v"));
		Thread thread = new Thread(parse);
		thread.setDaemon(true);
		thread.start();
		// The result for this input is null; the 10-second limit fails the test instead of hanging
		// it.
		assertEquals(null, parse.get(10, TimeUnit.SECONDS));
		assertFalse(local.exists());
	}

	@Test
	public void aStoppedQueueUnbindsOnceAndBindsTheServiceStartedAgain() throws Exception {
		bind();
		TDownloadVideo videos = TDownloadVideo.getInstance();
		videos.stopDownload();
		// A second stop must not unbind again, so the shadow records one unbound connection.
		videos.stopDownload();
		assertEquals(1, shadowOf(AppUtil.getInstance()).getUnboundServiceConnections().size());

		DownloadService again = TestHost.provideDownloadService();
		videos.startDownload();
		TestHost.idleUntil(() -> videos.dBinder != null);
		// The binder now comes from the new service.
		assertTrue(again.onBind(null) == videos.dBinder);
	}

	@Test
	public void editingAgainClearsTheMarksLeftOnFinishedRowsOffScreen() throws Exception {
		// Ten finished items are saved directly, so the bound service lists them and the finished
		// list runs past the screen.
		for (int i = 0; i < 10; i++) {
			TLoaderInfo info = new TLoaderInfo();
			info.videoKey = "90" + i;
			info.state = TLoaderInfo.dsFinish;
			new TLoaderItem(info, AppUtil.getInstance(), null).save();
		}
		bind();
		TDownloadVideoActivity screen = openScreen();
		ListView list = (ListView) screen.findViewById(R.id.lv_finish_listview);
		screen.rightButton.performClick();
		// setSelection scrolls row 9 into view so its checkbox can be clicked.
		list.setSelection(9);
		((CheckBox) TestHost.shownRow(list, 9).findViewById(R.id.cb_fload_delete)).performClick();
		// Leaving without ending edit mode leaves row 9 marked.
		screen.onBackPressed();

		// opened again, the marked row is off screen; edit, mark nothing, finish
		screen = openScreen();
		screen.rightButton.performClick();
		screen.rightButton.performClick();
		// Nothing was deleted, so the mark left by the earlier screen was cleared.
		assertEquals(10, TDownloadVideo.getInstance().listFinish.size());
	}
}
