/*
 * Drives MainActivity's options menu and its back key against the TestHost server. choose starts
 * the activity on first use, opens the menu once with the Profile tab's settings button and reads
 * the built Menu out of the window's panel state by reflection; every later pick reuses that menu.
 * Menu items either show an AlertDialog, read with dialog and answered with press, or start an
 * activity, which startNext builds from the intent MainActivity started. load drives a
 * ListDataSource to completion so the clear-cache test can see whether the next answer came from
 * disk.
 */
package com.garnoRel.boluotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.ListDataSource;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.download.TDownloadVideo;
import com.garnoRel.boluotv.download.TLoaderInfo;
import com.garnoRel.boluotv.download.TLoaderItem;
import com.garnoRel.boluotv.network.URLCache;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.view.TImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.List;

/**
 * MainActivity's options menu, opened by the Profile tab's settings button, and the start's
 * back key.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Set by choose on first use, or directly by tests that must act before opening the menu.
	 */
	private MainActivity _main;
	/**
	 * Filled by the first choose and reused after; each test gets a fresh instance, so it starts
	 * null.
	 */
	private Menu _menu;
	/**
	 * Set only by load's delegate on success.
	 */
	private boolean _bLoaded;

	@Before
	public void setUp() {
		TestHost.reset();
		TestHost.startServer();
	}

	/**
	 * Picks an item of the options menu; the first time the menu is opened by the Profile tab's
	 * settings button. Under Robolectric the legacy panel does not open a second time, so later
	 * picks reuse the menu it built.
	 */
	private void choose(int itemId) {
		if (_main == null) {
			_main = TestHost.startMain();
		}
		if (_menu == null) {
			((TabHost) _main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
			// Runs the looper so the tab switch and the button click's posted work finish before
			// the panel is read.
			shadowOf(Looper.getMainLooper()).idle();
			_main.getActionBar().getCustomView().findViewById(R.id.ib_actionBar_right).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Reads the options panel through the window's non-public getPanelState and its isOpen
			// and menu fields, so these names must exist on the window Robolectric supplies.
			Object panel = ReflectionHelpers.callInstanceMethod(_main.getWindow(), "getPanelState",
					ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
			assertTrue((Boolean) ReflectionHelpers.getField(panel, "isOpen"));
			_menu = ReflectionHelpers.getField(panel, "menu");
			// Six items, menu_action_item1 through menu_action_item6.
			assertEquals(6, _menu.size());
		}
		// Fires the item as if the user picked it; the idle then lets any dialog or started
		// activity appear.
		_menu.performIdentifierAction(itemId, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a dialog's button and lets its click arrive. */
	private static void press(int button) {
		// Acts on the latest dialog, so it must follow the choose that showed it.
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity startNext(Class<? extends Activity> cls) {
		// Builds the next screen from the very intent MainActivity started, so its setup sees the
		// same extras.
		return Robolectric.buildActivity(cls, TestHost.started(_main, cls)).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String title(Activity activity) {
		// Throws unless the activity is a NavigationBarActivity.
		return ((NavigationBarActivity) activity)._titleView.getText().toString();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private ListDataSource load(String url) {
		// Reset first so a previous load's success does not end the wait below; a failed load
		// never sets the flag.
		_bLoaded = false;
		ListDataSource source = new ListDataSource(new DataSourceDelegate() {
			@Override
			public void OnDidFinishLoad(int nTag) {
				_bLoaded = true;
			}

			@Override
			public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
			}
		});
		source.send(url);
		TestHost.idleUntil(() -> _bLoaded);
		return source;
	}

	@Test
	public void noticesAndFaqOpenTheNoticesPage() {
		choose(R.id.menu_action_item1);
		Activity notices = startNext(TNoticesActivity.class);
		WebView web = (WebView) notices.findViewById(R.id.webView_action);
		// The notices item loads the notices URL with "&message=noticemessage" appended and titles
		// the page "公告".
		assertEquals(ProxyProtocol.getNotices() + "&message=noticemessage", shadowOf(web).getLastLoadedUrl());
		assertEquals("公告", title(notices));

		choose(R.id.menu_action_item2);
		Intent faq = TestHost.started(_main, TNoticesActivity.class);
		// The FAQ item starts the same TNoticesActivity, told apart only by its webViewmsg extra.
		assertEquals("faqmessage", faq.getStringExtra("webViewmsg"));
	}

	@Test
	public void clearCacheAsksThenEmptiesTheJsonAndImageCachesSoTheNextLoadAsksTheServer() {
		_main = TestHost.startMain();
		String url = ProxyProtocol.getCategory();
		// Fills both caches first: the JSON one through load, the image one by waiting until
		// TImageView's fetch lands in URLCache.shareImage.
		load(url);
		String image = TestHost.url("/image/clear_cache.png");
		new TImageView(_main).urlPath(image);
		TestHost.idleUntil(() -> URLCache.shareImage().hasImageForURL(image));

		choose(R.id.menu_action_item3);
		// The negative button leaves the caches as they were.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(URLCache.shareDoc().hasDataForURL(url));

		choose(R.id.menu_action_item3);
		assertEquals("确定清除缓存吗？", shadowOf(dialog()).getTitle().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(URLCache.shareImage().hasImageForURL(image));
		// fromCacheDisk being false shows the answer came from the server rather than the emptied
		// disk cache.
		assertFalse(load(url).fromCacheDisk);
	}

	@Test
	public void checkUpdateOffersTheUpdateForAnotherVersionAndOtherwiseSaysItIsCurrent() {
		_main = TestHost.startMain();
		// A stored maxversion of "1.1" differs from the app's "v1.0" seen on the about screen, so
		// the update dialog appears.
		_main.getSharedPreferences(MobclickAgent.CONFIG_PREFS, Context.MODE_PRIVATE).edit().putString("maxversion", "1.1").commit();
		choose(R.id.menu_action_item4);
		assertEquals("检查到有最新版本,请选择确定立即升级", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		// A maxversion equal to the current version gives the up-to-date message instead.
		_main.getSharedPreferences(MobclickAgent.CONFIG_PREFS, Context.MODE_PRIVATE).edit().putString("maxversion", "1.0").commit();
		choose(R.id.menu_action_item4);
		assertEquals("您当前已经为最新版本!", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void aboutAndDisclaimerShowTheirTexts() {
		choose(R.id.menu_action_item5);
		Activity about = startNext(TAboutActivity.class);
		assertEquals("关于", title(about));
		assertEquals("菠萝TV v1.0", text(about, R.id.tv_about_title));
		assertEquals(about.getString(R.string.about_content), text(about, R.id.tv_abount_content));

		choose(R.id.menu_action_item6);
		Activity disclaimer = startNext(TDisclaimerActivity.class);
		assertEquals("免责声明", title(disclaimer));
		assertEquals(about.getString(R.string.disc_content), text(disclaimer, R.id.tv_dis_content));
	}

	private void pressBack() {
		// Both down and up are dispatched, as with a real key press.
		_main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		_main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backOnceShowsTheToastAndTwiceWithinTheIntervalSavesTheDownloadsAndFinishes() throws Exception {
		// The server is stopped so the queued download fails to dsError, leaving it in the queue
		// for the save on exit.
		TestHost.stopServer();
		_main = TestHost.startMain();
		final TDownloadVideo downloads = TDownloadVideo.getInstance();
		// dBinder is set once the download service is bound; the queue is unreachable before that.
		TestHost.idleUntil(() -> downloads.dBinder != null);
		downloads.addVideo(new JSONObject().put("id", 201).put("cateId", 2).put("name", "m"),
				new JSONObject().put("id", 201001).put("videoplayUrl", TestHost.url("/media/201001.mp4")));
		final List<TLoaderItem> queue = downloads.dBinder.getLoadItems();
		TestHost.idleUntil(() -> queue.get(0).objData.state == TLoaderInfo.dsError);
		TestHost.finishDownloads();
		File saved = new File(MobileUtil.getDataCacheDir(MobileUtil.kDownloadDir) + "/201001/video.dat");
		// The saved file is deleted so that its reappearance proves the final back press writes
		// it.
		assertTrue(saved.delete());

		pressBack();
		assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
		// The wait outlasts the exit interval, so the next press counts as a first press again: a
		// second toast, no finish and no save.
		Thread.sleep(1300);
		pressBack();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(_main.isFinishing());
		assertFalse(saved.exists());

		// A press straight after the previous one falls within the interval, so it finishes the
		// activity and writes the downloads.
		pressBack();
		assertTrue(_main.isFinishing());
		assertTrue(saved.exists());
	}
}
