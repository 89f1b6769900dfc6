/*
 * Robolectric tests for the Profile tab and the play-history and favourites screens it opens. Each
 * test starts from TestHost.reset with the content server running and no social account set, then
 * opens the Profile tab through openProfile before tapping rows. The favourites and history
 * entries are written to disk through a fresh TUserCenter before the screens start, and are read
 * back afterwards to check what the screens deleted. Rows are tapped through the list's
 * HeaderViewListAdapter, whose position 0 is the login banner, so menu row i sits at list position
 * i + 1.
 */
package com.garnoRel.boluotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.datasource.TUserCenter;
import com.umeng.fb.FeedbackActivity;
import com.umeng.socialize.controller.UMServiceFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/**
 * The Profile tab, play history, favourites and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Set by openProfile; every helper below reads it, so openProfile must run first in each test.
	 */
	private MainActivity _main;
	/**
	 * The Profile fragment's menu list, found after tab 3 has been shown and the main looper
	 * idled.
	 */
	private ListView _list;

	@Before
	public void setUp() {
		// Clears app singletons that survive between tests in the sandbox before the server is
		// started.
		TestHost.reset();
		TestHost.startServer();
		// With no account set, a banner tap leaves the login texts and the six rows unchanged, as
		// aLoginAnsweredWithFailureKeepsTheBanner checks; the QQ test sets one before opening the
		// tab.
		UMServiceFactory.setAccount(null, null, null);
	}

	/** Starts the app and opens its Profile tab. */
	private void openProfile() {
		_main = TestHost.startMain();
		((TabHost) _main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Runs the tab change so the fragment is attached and has a view before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment's tag is the fourth homeName entry, the same index as the tab just shown.
		String tag = _main.getResources().getStringArray(R.array.homeName)[3];
		ProfileFragment fragment = (ProfileFragment) _main.getSupportFragmentManager().findFragmentByTag(tag);
		_list = (ListView) fragment.getView().findViewById(R.id.lv_profile_list);
	}

	private HeaderViewListAdapter profileAdapter() {
		return (HeaderViewListAdapter) _list.getAdapter();
	}

	/** Taps menu row i (the banner is the list's header) and answers the Intent it started. */
	private Intent tapRow(int i) {
		// The view is built fresh by the adapter at list position i + 1, skipping the banner
		// header; position and id passed to the click are both i + 1.
		View row = profileAdapter().getView(i + 1, null, _list);
		_list.performItemClick(row, i + 1, i + 1);
		// Takes the next started Intent off the shadow's queue, or null when the row started
		// nothing, as the logout row does.
		return shadowOf(_main).getNextStartedActivity();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static JSONObject detail(String id) throws Exception {
		// Fetches the detail JSON for the id from the content server, decodes it as UTF-8 and
		// returns its content object, the same shape the app stores as history and favourites.
		return new JSONObject(new String(TestHost.fetch(ProxyProtocol.getVideoDetail(id)), StandardCharsets.UTF_8)).getJSONObject("content");
	}

	private static Button rightButton(Activity activity) {
		// The custom action bar's right button toggles edit mode: its text reads 编辑 while browsing
		// and 完成 while marking rows.
		return (Button) activity.getActionBar().getCustomView().findViewById(R.id.ib_actionBar_right);
	}

	@Test
	public void theRowsOpenDownloadsHistoryAndFavourites() {
		openProfile();
		// Six menu rows while logged out; getView(2) is list position 2, so menu row 1.
		assertEquals(6, profileAdapter().getWrappedAdapter().getCount());
		assertEquals("离线缓存", text(profileAdapter().getView(2, null, _list), R.id.tv_profile_title));
		assertEquals(TDownloadVideoActivity.class.getName(), tapRow(1).getComponent().getClassName());
		assertEquals(TPlayHistoryActivity.class.getName(), tapRow(2).getComponent().getClassName());
		assertEquals(TFavHistoryAcitivity.class.getName(), tapRow(3).getComponent().getClassName());
	}

	@Test
	public void theFeedbackRowOpensTheFeedbackScreen() {
		openProfile();
		assertEquals(FeedbackActivity.class.getName(), tapRow(5).getComponent().getClassName());
	}

	@Test
	public void theBannerLogsInWithQQAndTheLogoutRowRestoresIt() {
		String icon = TestHost.url("/image/user_qq.png");
		UMServiceFactory.setAccount("小菠萝", icon, "QQ");
		openProfile();
		View banner = profileAdapter().getView(0, null, _list);
		final ImageView picture = (ImageView) banner.findViewById(R.id.iv_profile_header);
		assertEquals(R.drawable.pic_login, shadowOf(picture.getDrawable()).getCreatedFromResId());

		// With an account set, one banner click fills the name and platform texts before any
		// looper work.
		banner.performClick();
		assertEquals("小菠萝", text(banner, R.id.tv_profile_login));
		assertEquals("登录平台：QQ", text(banner, R.id.tv_profile_login_des));
		// The avatar loads from the server on a worker thread, so the looper is run until the
		// picture is no longer the login placeholder.
		TestHost.idleUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.pic_login);
		ListAdapter rows = profileAdapter().getWrappedAdapter();
		// Logging in adds two rows, 6 to 8, and the last one, index 7, is the logout row.
		assertEquals(8, rows.getCount());
		assertEquals("退出账号", rows.getItem(7));

		// Logout starts no activity; it shows a toast, restores the banner texts and picture, and
		// drops the two rows again.
		assertNull(tapRow(7));
		assertEquals("退出账号成功", ShadowToast.getTextOfLatestToast());
		assertEquals(_main.getString(R.string.str_profile_login), text(banner, R.id.tv_profile_login));
		assertEquals(_main.getString(R.string.str_profile_login_des), text(banner, R.id.tv_profile_login_des));
		assertEquals(R.drawable.pic_login, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertEquals(6, rows.getCount());
	}

	@Test
	public void aLoginAnsweredWithFailureKeepsTheBanner() {
		openProfile();
		View banner = profileAdapter().getView(0, null, _list);
		banner.performClick();
		assertEquals(_main.getString(R.string.str_profile_login), text(banner, R.id.tv_profile_login));
		assertEquals(6, profileAdapter().getWrappedAdapter().getCount());
	}

	@Test
	public void playHistoryListsTheDiskEntriesOpensOneAndDeletesTheMarkedOnes() throws Exception {
		TUserCenter recorded = new TUserCenter();
		recorded.addPlayHistory(detail("201"));
		recorded.addPlayHistory(detail("301"));
		openProfile();
		TPlayHistoryActivity screen = Robolectric.buildActivity(TPlayHistoryActivity.class, tapRow(2)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_play_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(detail("301").getString("name"), text(row, R.id.tv_playhistory_name));
		assertEquals("刚刚", text(row, R.id.tv_playhistory_time));

		// A row click hands the stored detail JSON to VideoDetailActivity as jsonData.
		list.performItemClick(row, 0, 0);
		Intent open = TestHost.started(screen, VideoDetailActivity.class);
		assertEquals("301", new JSONObject(open.getStringExtra("jsonData")).getString("id"));

		Button edit = rightButton(screen);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		// After the edit click each row view carries a visible delete checkbox; marking row 0
		// selects entry 301.
		CheckBox mark = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_playhistory_delete);
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		// The second click ends editing and removes the marked entries, leaving one row in the
		// list.
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(1, list.getAdapter().getCount());

		TUserCenter onDisk = new TUserCenter();
		// A new TUserCenter reads the file, proving the deletion was written to disk and that 201
		// survived.
		onDisk.readPlayList();
		assertEquals(1, onDisk.playList.size());
		assertEquals("201", onDisk.playList.get(0).getString("id"));
	}

	@Test
	public void favouritesListTheDiskEntriesOpenOneAndShowTheEmptyImageOnceAllAreDeleted() throws Exception {
		new TUserCenter().addFavHistory(detail("201"));
		openProfile();
		// The Intent is kept so the screen can be built a second time from it at the end.
		Intent intent = tapRow(3);
		TFavHistoryAcitivity screen = Robolectric.buildActivity(TFavHistoryAcitivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_fav_listview);
		ImageView empty = (ImageView) screen.findViewById(R.id.iv_favhistory_empty);
		// The empty picture stays hidden while there is at least one favourite.
		assertEquals(View.GONE, empty.getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row, R.id.tv_movieHeader_type).startsWith("类型: "));

		list.performItemClick(row, 0, 0);
		Intent open = TestHost.started(screen, VideoDetailActivity.class);
		assertEquals("201", new JSONObject(open.getStringExtra("jsonData")).getString("id"));

		rightButton(screen).performClick();
		// Edit, mark the only row, finish: with nothing left the list is hidden and the empty
		// picture shown.
		list.getAdapter().getView(0, null, list).findViewById(R.id.cb_favhistory_delete).performClick();
		rightButton(screen).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, empty.getVisibility());

		TUserCenter onDisk = new TUserCenter();
		onDisk.readFavList();
		assertEquals(0, onDisk.favList.size());
		// A new screen from the same Intent reads the now empty file and opens straight onto the
		// empty picture.
		screen = Robolectric.buildActivity(TFavHistoryAcitivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_favhistory_empty).getVisibility());
	}

	@Test
	public void aFavouriteRowShownAgainForAnotherCategoryTakesItsLayoutAndDeletesItsOwnEntry() throws Exception {
		// Favourite 201 is a movie and 301 a series, whose header layouts differ.
		TUserCenter recorded = new TUserCenter();
		recorded.addFavHistory(detail("201"));
		recorded.addFavHistory(detail("301"));
		openProfile();
		TFavHistoryAcitivity screen = Robolectric.buildActivity(TFavHistoryAcitivity.class, tapRow(3)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_fav_listview);
		rightButton(screen).performClick();
		// shownRow returns the child view the list actually displays, so the same view object is
		// reused after the first deletion.
		TestHost.shownRow(list, 0).findViewById(R.id.cb_favhistory_delete).performClick();
		rightButton(screen).performClick();

		// the movie's row now shows the series
		rightButton(screen).performClick();
		View row = TestHost.shownRow(list, 0);
		// The recycled row must have been rebound with the series layout, which has the update
		// field the movie layout lacks.
		assertNotNull(row.findViewById(R.id.tv_movieHeader_update));
		// Its checkbox must mark the series entry now in that row, so finishing leaves nothing and
		// the empty picture shows.
		row.findViewById(R.id.cb_favhistory_delete).performClick();
		rightButton(screen).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_favhistory_empty).getVisibility());
	}
}
