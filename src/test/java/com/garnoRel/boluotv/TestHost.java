/*
 * Shared host side for the Robolectric tests: it fixes one local port, points the app's address
 * properties at it and starts and stops the content server there. It also resets app singletons
 * between tests, waits for download tasks and picture workers, plays the system's part in binding
 * the download service and feeds the web view the page loads it would get from a real engine. The
 * static block must run before any app code reads the address properties, which touching any
 * TestHost member ensures. Waiting is done by running the main looper repeatedly while real worker
 * threads answer over HTTP.
 */
package com.garnoRel.boluotv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garnoRel.boluotv.Dependencies.cprcrack.VideoEnabledWebView;
import com.garnoRel.boluotv.download.TDownloadVideo;
import com.garnoRel.boluotv.network.HttpDataRequestPool;
import com.garnoRel.boluotv.network.ImageRequestPool;
import com.garnoRel.boluotv.service.DownloadService;
import com.garnoRel.boluotv.system.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;

/**
 * The host's part in the tests: the content server replacement on a local port that the address
 * settings name, the system's part for the download service, and waiting for answers.
 */
public final class TestHost {
	/**
	 * Taken from the boluotv.test.port property when it is set, otherwise a port the system
	 * reports free.
	 */
	public static final int PORT;
	/**
	 * Only one server runs at a time; null means none is running or stopServer has run.
	 */
	private static ContentServer server;

	static {
		PORT = Integer.getInteger("boluotv.test.port", freePort());
		// Stores the chosen port so a later load of this class reads it instead of picking a new
		// one.
		System.setProperty("boluotv.test.port", String.valueOf(PORT));
		// Both the base and the live address lead to the same local server.
		System.setProperty("boluotv.base_url", "http://127.0.0.1:" + PORT);
		System.setProperty("boluotv.live_url", "http://127.0.0.1:" + PORT);
	}

	private static int freePort() {
		// Binding to port 0 lets the system choose a free port; the socket closes at the end of
		// the try, freeing it for the server.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String url(String path) {
		return "http://127.0.0.1:" + PORT + path;
	}

	public static void startServer() {
		// Calling it again while a server runs does nothing, so every test's setUp may call it.
		if (server == null) {
			server = ContentServer.start(PORT);
		}
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * App singletons outlive a test inside the sandbox: start each test from a fresh state.
	 */
	public static void reset() {
		// Pending download tasks end first, while the download singleton they use still exists.
		finishDownloads();
		// Nulling the static instances makes the next getInstance or service start build fresh
		// ones.
		ReflectionHelpers.setStaticField(TDownloadVideo.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadService.class, "g_webView", null);
		HttpDataRequestPool.getInstance().cancelAllThread();
		finishImages();
	}

	/**
	 * Empties the picture queue and lets the workers end with their last picture: aborting one
	 * from here can shut down a connection the shared client has handed on to another request.
	 */
	private static void finishImages() {
		ImageRequestPool pool = ImageRequestPool.getInstance();
		// The pool's private queue and worker array are read by reflection; the queue is cleared
		// under its own monitor.
		List<?> queue = ReflectionHelpers.getField(pool, "mImagesPrepareQueue");
		synchronized (queue) {
			queue.clear();
		}
		for (Thread worker : (Thread[]) ReflectionHelpers.getField(pool, "mImageThread")) {
			try {
				if (worker != null) {
					// Each worker gets up to 15 s to end; slots that were never started are null
					// and skipped.
					worker.join(15000);
				}
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Downloads run on AsyncTask's serial executor: waits until the queued ones have ended and the
	 * main looper has taken their results.
	 */
	public static void finishDownloads() {
		// Three rounds: a task whose result queues another task is caught in the next round.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			// The serial executor runs tasks in order, so this marker runs only after every task
			// queued before it.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			try {
				done.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Delivers the finished tasks' results posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Plays the system's part for the download service: creates it and answers the app's bind with
	 * its binder.
	 */
	public static DownloadService provideDownloadService() {
		Application app = AppUtil.getInstance();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// Makes the shadow application answer a bind to DownloadService with this service's own
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(null));
		return service;
	}

	/**
	 * Starts the app's launcher activity as the system would, with the download service ready.
	 */
	public static MainActivity startMain() {
		provideDownloadService();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The Intent the app started last from an activity; it must open the expected screen.
	 */
	public static Intent started(Activity from, Class<?> expected) {
		// Takes the next started Intent off the activity's queue, so each call sees a later one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The row the list shows (laid out when the main looper runs). */
	public static View shownRow(ListView list, int position) {
		// Layout runs on the looper; without it the list may not have children yet.
		shadowOf(Looper.getMainLooper()).idle();
		// Child index is relative to the first visible position, e.g. position 3 with first
		// visible 1 is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger lifted on the view: covers and match cards open on it. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Only an up event at (5, 5) in the view's coordinates is sent, with no preceding down.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** A pull down from the top of a list, far enough to refresh it. */
	public static void pull(View list) {
		long now = SystemClock.uptimeMillis();
		// Down at y 10, move to y 400 and up there: a 390 pixel downward drag.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	public static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Plays the page engine for the page the view loaded last: the page has finished and its
	 * JavaScript hands over its HTML.
	 */
	public static void pageLoaded(VideoEnabledWebView web) throws IOException {
		String url = shadowOf(web).getLastLoadedUrl();
		// The page HTML comes from the server at the URL the view last loaded, decoded as UTF-8.
		String html = new String(fetch(url), StandardCharsets.UTF_8);
		// The finished callback runs before the parser gets the HTML, the order the page engine
		// would use.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		((VideoEnabledWebView.VideoParser) shadowOf(web).getJavascriptInterface(VideoEnabledWebView.PARSER_NAME))
				.onPage(html);
		// Runs the work the parser posted to the main thread, such as starting the player.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, while worker threads answer; fails after 15 s.
	 */
	public static void idleUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Each round runs the looper first so results posted by workers are applied before
				// the check.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met in time");
				}
				// A short sleep gives worker threads time to answer between rounds.
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			// The timeout's own AssertionError passes through unwrapped; other exceptions from the
			// condition are wrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
