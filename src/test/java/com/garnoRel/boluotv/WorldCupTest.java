/*
 * Robolectric tests that drive the World Cup tab, group screen, match detail and comment editor
 * against the local server that TestHost starts, and then check the views, the stored user state
 * and the server's own data. setUp restarts the server and logs out before each test. Most tests
 * start from startWorldCupTab, take the Intent reported by TestHost.started when a view is tapped,
 * and build the target activity from it with Robolectric. The loaded and idleUntil helpers wait
 * until asynchronous work settles before anything is asserted. Follow and support records are read
 * back through the AppUtil singleton's userCenter.
 */
package com.garnoRel.boluotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garnoRel.boluotv.Dependencies.cprcrack.VideoEnabledWebView;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.TUserCenter;
import com.garnoRel.boluotv.datasource.TWorldGroupSource;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.ui.TWorldView;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.garnoRel.boluotv.view.TGallery;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;

import io.vov.vitamio.widget.VideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** The World Cup tab, the group screen, the match detail and the comments. */
@RunWith(RobolectricTestRunner.class)
public class WorldCupTest {
	/**
	 * Only startWorldCupTab assigns this, and detailIntent calls it, so tabFragment and any
	 * TestHost.started(_main, …) call must come after one of them.
	 */
	private MainActivity _main;

	@Before
	public void setUp() {
		// Resetting and restarting the server gives each test the same starting data, which fixed
		// counts such as 291 depend on. Clearing the account and the static comment map logs the
		// user out and drops comments, because static state is not reset when new activities are
		// built.
		TestHost.reset();
		TestHost.startServer();
		UMServiceFactory.setAccount(null, null, null);
		((Map<?, ?>) ReflectionHelpers.getStaticField(UMServiceFactory.class, "sComments")).clear();
	}

	/** MainActivity with the World Cup tab switched on by the online config, on that tab, loaded. */
	private View startWorldCupTab() {
		// This is the preference file that the MobclickAgent stub reads in getConfigParams. commit
		// writes it synchronously, so the value is already there when MainActivity reads its
		// online config on start.
		RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", 0).edit()
				.putString("active_item", "1").commit();
		// Index 2 must match the index into homeName_ex in tabFragment, because the fragment is
		// looked up by that tab name.
		_main = TestHost.startMain();
		((TabHost) _main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The fragment and its view appear only after the main looper runs, so both are polled, in
		// that order, to avoid a null dereference.
		TestHost.idleUntil(() -> tabFragment() != null && tabFragment().getView() != null);
		View root = tabFragment().getView();
		LoadingStatus status = (LoadingStatus) root.findViewById(R.id.g_loadstatus);
		// Load state 0 is what these tests treat as loaded, and 2 follows a failed load (see the
		// group screen test).
		TestHost.idleUntil(() -> status.getLoadState() == 0);
		return root;
	}

	private Fragment tabFragment() {
		String name = _main.getResources().getStringArray(R.array.homeName_ex)[2];
		return _main.getSupportFragmentManager().findFragmentByTag(name);
	}

	private static Adapter rows(ListView list) {
		// The pull list adds header views, so positions in the outer adapter are shifted. The
		// wrapped adapter starts at the first data row, which makes index 0 the first group.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View groupRow(View root, int i) {
		ListView list = (ListView) root.findViewById(R.id.tv_worldcup_pull_listView);
		// With a null convertView a new row is built on every call, so calling this again shows
		// the current state rather than an old view.
		return rows(list).getView(i, null, list);
	}

	/** The match cards of a group row. */
	private static ViewGroup cards(View row) {
		return (ViewGroup) row.findViewById(R.id.rl_world_group_content);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The detail of a match, opened by tapping its card on the tab (group row, card), loaded. */
	private Intent detailIntent(int row, int card) {
		// This opens a fresh MainActivity through startWorldCupTab and returns only the Intent, so
		// callers build and load WorldDetailActivity themselves.
		TestHost.tap(cards(groupRow(startWorldCupTab(), row)).getChildAt(card));
		return TestHost.started(_main, WorldDetailActivity.class);
	}

	private static WorldDetailActivity loaded(ActivityController<WorldDetailActivity> controller) {
		WorldDetailActivity detail = controller.get();
		LoadingStatus status = (LoadingStatus) detail.findViewById(R.id.g_loadstatus);
		TestHost.idleUntil(() -> status.getLoadState() == 0);
		return detail;
	}

	private static View header(WorldDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.lv_wc_detail);
		// This uses the outer adapter on purpose: position 0 is the match header, with score and
		// support counts, not the first comment.
		return list.getAdapter().getView(0, null, list);
	}

	private static JSONObject serverMatch(int id) throws Exception {
		// Each call queries the server again, so after a tap it shows updated values such as
		// support counts.
		return new JSONObject(new String(TestHost.fetch(TestHost.url("/live/" + id)), StandardCharsets.UTF_8)).getJSONObject("content");
	}

	private static TUserCenter userCenter() {
		return AppUtil.getInstance().userCenter;
	}

	@Test
	public void worldCupTabShowsGroupsAndBannerFollowsALiveMatchAndOpensTheScreens() throws Exception {
		View root = startWorldCupTab();
		View live = groupRow(root, 0);
		assertEquals("直播与预告", text(live, R.id.tv_world_title));
		// Card 0 of this row is match 4, as the tap further down shows.
		assertEquals("4 ", text(live, R.id.btn_world_more));
		View card = cards(live).getChildAt(0);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals("智利", text(card, R.id.tv_wc_left));
		assertEquals(" VS ", text(card, R.id.tv_wc_score));

		// follow, kept on disk and shown again on a new row; then unfollow
		card.findViewById(R.id.btn_wc_fav).performClick();
		assertEquals("取消关注", text(card, R.id.btn_wc_fav));
		// Reloading from disk proves that the follow was persisted, not only held in memory.
		userCenter().readWCFavList();
		assertTrue(userCenter().isWCFavHistory("4"));
		// A newly built row must read the follow state back, so it shows unfollow as well.
		assertEquals("取消关注", text(cards(groupRow(root, 0)).getChildAt(0), R.id.btn_wc_fav));
		card.findViewById(R.id.btn_wc_fav).performClick();
		assertEquals("关注", text(card, R.id.btn_wc_fav));
		userCenter().readWCFavList();
		assertFalse(userCenter().isWCFavHistory("4"));

		// a finished match shows its score and brief, and has no follow button
		View finished = cards(groupRow(root, 1)).getChildAt(0);
		assertEquals("1 — 5", text(finished, R.id.tv_wc_score));
		assertEquals("卫冕冠军惨败", text(finished, R.id.tv_wc_des));
		assertNull(finished.findViewById(R.id.btn_wc_fav));

		live.findViewById(R.id.btn_world_more).performClick();
		Intent group = TestHost.started(_main, WorldGroupActivity.class);
		// The live group's "more" button passes type 1.
		assertEquals(1, group.getIntExtra("type", 0));
		TestHost.tap(card);
		assertEquals(4, TestHost.started(_main, WorldDetailActivity.class).getIntExtra("id", 0));

		TGallery gallery = (TGallery) root.findViewById(R.id.tg_gallery_home);
		// The banner has two items, and position 1 opens match 1.
		assertEquals(2, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 1, 1);
		assertEquals(1, TestHost.started(_main, WorldDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void aFailedPullOnTheTabClosesItsHeader() {
		View root = startWorldCupTab();
		View spinner = root.findViewById(R.id.pb_refresh);
		// The server is stopped before the pull, so the refresh request fails. The spinner shows
		// at once and must go away again on failure.
		TestHost.stopServer();
		TestHost.pull(root.findViewById(R.id.tv_worldcup_pull_listView));
		assertEquals(View.VISIBLE, spinner.getVisibility());
		TestHost.idleUntil(() -> spinner.getVisibility() == View.GONE);
	}

	/** A card built for one kind of group shows the match it is given, and only its follow state. */
	@Test
	public void aCardShowsItsOwnMatchWhateverItsGroupAndFollowState() throws Exception {
		// A bare Activity is enough as a context, so TWorldView is tested outside the tab.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TWorldView live = new TWorldView(activity);
		live.initView(TWorldView.kWC_LiveType);
		// A card set up as the live type still shows the score and brief of finished match 1.
		live.setData(serverMatch(1));
		assertEquals("3 — 1", text(live, R.id.tv_wc_score));
		assertEquals("东道主逆转取胜", text(live, R.id.tv_wc_des));

		// Only match 6 is followed. Reusing the same card for match 7 checks that setData replaces
		// the follow text instead of keeping the previous match's state.
		userCenter().addWCFavHistory(serverMatch(6));
		TWorldView last = new TWorldView(activity);
		last.initView(TWorldView.kWC_LastType);
		last.setData(serverMatch(6));
		assertEquals("取消关注", text(last, R.id.btn_wc_fav));
		last.setData(serverMatch(7));
		assertEquals("关注", text(last, R.id.btn_wc_fav));
		last.findViewById(R.id.btn_wc_fav).performClick();
		// The click acts on the match set most recently (7), not on the one the card first showed.
		assertTrue(userCenter().isWCFavHistory("7"));
	}

	@Test
	public void aGroupWithoutItemsIsJustItsHeader() throws Exception {
		// A one-element array lets the anonymous delegate change the counter.
		int[] finished = {0};
		TWorldGroupSource source = new TWorldGroupSource(new DataSourceDelegate() {
			@Override
			public void OnDidFinishLoad(int nTag) {
				finished[0]++;
			}

			@Override
			public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
			}
		});
		source.fromCacheDisk = true;
		// The first group has no "items" key and the second has one. The expected list is [header
		// 06月20日, header 06月21日, match 6], so it has size 3 and the match is at index 2.
		source.parseResult("{\"error\": false, \"content\": [{\"name\": \"06月20日\", \"type\": 1},"
				+ " {\"name\": \"06月21日\", \"type\": 1, \"items\": [{\"id\": 6}]}]}", null);
		// OnDidFinishLoad is called later rather than inside parseResult, so the test waits for
		// exactly one call.
		TestHost.idleUntil(() -> finished[0] == 1);
		assertEquals(3, source.items.size());
		assertEquals(6, source.items.get(2).getInt("id"));
	}

	@Test
	public void groupScreenShowsSectionsRetriesRefreshesAndOpensAMatch() {
		View root = startWorldCupTab();
		groupRow(root, 1).findViewById(R.id.btn_world_more).performClick();
		Intent intent = TestHost.started(_main, WorldGroupActivity.class);
		// The server is stopped after the Intent is captured but before the screen is built, so
		// its first load fails (state 2). Retrying once the server is back reaches state 0.
		TestHost.stopServer();
		WorldGroupActivity group = Robolectric.buildActivity(WorldGroupActivity.class, intent).setup().get();
		LoadingStatus status = (LoadingStatus) group.findViewById(R.id.ls_wc_loadstatus);
		TestHost.idleUntil(() -> status.getLoadState() == 2);
		TestHost.startServer();
		status.retryButton.performClick();
		TestHost.idleUntil(() -> status.getLoadState() == 0);
		assertEquals("精彩回顾", group._titleView.getText().toString());

		// sections by kickoff day, latest first: a header, then match 3 ... match 1 last
		ListView list = (ListView) group.findViewById(R.id.tv_wc_pull_listView);
		Adapter rows = rows(list);
		// A section header row shows the day title and hides the card. A match row hides the
		// title, so the two states must be switched per row.
		View head = rows.getView(0, null, list);
		assertEquals(View.VISIBLE, head.findViewById(R.id.tv_world_title).getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.twgv_world_group).getVisibility());
		View match = rows.getView(1, null, list);
		assertEquals(View.GONE, match.findViewById(R.id.tv_world_title).getVisibility());
		assertEquals("1 — 5", text(match, R.id.tv_wc_score));
		// Sorted latest first: row 1 is match 3 (1 — 5), and the last row is match 1 (3 — 1).
		assertEquals("3 — 1", text(rows.getView(rows.getCount() - 1, null, list), R.id.tv_wc_score));

		// pull refresh reloads and closes the header with the time
		TextView line = (TextView) group.findViewById(R.id.textview_pulllist_line);
		TestHost.pull(list);
		// The header line ends with an HH:MM time once the refresh completes, which is the signal
		// that it closed.
		TestHost.idleUntil(() -> line.getText().toString().matches(".*\\d\\d:\\d\\d"));

		TestHost.tap(match.findViewById(R.id.twgv_world_group));
		assertEquals(3, TestHost.started(group, WorldDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void matchDetailCountsASupportFollowsAndPlaysPageAndStreamAfterKickoff() throws Exception {
		// match 5: live, type 3 (page and stream), kicked off 5 minutes ago
		WorldDetailActivity detail = loaded(
				Robolectric.buildActivity(WorldDetailActivity.class, detailIntent(0, 1)).setup());
		JSONObject match = serverMatch(5);
		assertEquals("德国VS葡萄牙", detail._titleView.getText().toString());
		View header = header(detail);
		assertEquals(" VS ", text(header, R.id.tv_wc_score));
		// 1830 is firstSupport before the tap, and the server reports 1831 afterwards.
		assertEquals("1830人", text(header, R.id.tv_wcdetail_left));

		header.findViewById(R.id.ll_wc_detail_left).performClick();
		TestHost.idleUntil(() -> header.findViewById(R.id.iv_wc_suppert_left).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, header.findViewById(R.id.iv_wc_suppert_right).getVisibility());
		assertEquals(1831, serverMatch(5).getInt("firstSupport"));
		userCenter().readSupportFavList();
		// The stored value depends on the side chosen: a left support records 6 here, a right
		// support of match 4 records 7, and no support gives -1.
		assertEquals(6, userCenter().isSupportHistory("5"));

		detail.findViewById(R.id.ib_detail_fav).performClick();
		assertEquals("取消关注", text(detail.findViewById(android.R.id.content), R.id.tv_detail_fav));
		userCenter().readWCFavList();
		assertTrue(userCenter().isWCFavHistory("5"));
		detail.findViewById(R.id.ib_detail_fav).performClick();
		assertEquals("关注", text(detail.findViewById(android.R.id.content), R.id.tv_detail_fav));
		// This check has no readWCFavList before it, so it tests the in-memory list after the
		// unfollow.
		assertFalse(userCenter().isWCFavHistory("5"));

		// the kickoff poll runs on a 1 s timer, then the page loads and the stream plays
		VideoView video = (VideoView) detail.findViewById(R.id.wc_videoview);
		// Playback waits for the 1 s kickoff poll, so the test polls until the shadow has a video
		// path set.
		TestHost.idleUntil(() -> shadowOf(video).getVideoPath() != null);
		assertEquals(match.getString("videoUrl"), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		VideoEnabledWebView web = (VideoEnabledWebView) detail.findViewById(R.id.wv_context);
		assertEquals(match.getString("playUrl"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aRecordedSupportIsRefusedOnTheOpenScreenAndWhenTheMatchIsOpenedAgain() throws Exception {
		// The first card of the live row is match 4.
		Intent intent = detailIntent(0, 0);
		View header = header(loaded(Robolectric.buildActivity(WorldDetailActivity.class, intent).setup()));
		int votes = serverMatch(4).getInt("secondSupport");
		header.findViewById(R.id.ll_wc_detail_right).performClick();
		TestHost.idleUntil(() -> header.findViewById(R.id.iv_wc_suppert_right).getVisibility() == View.VISIBLE);
		assertEquals(votes + 1, serverMatch(4).getInt("secondSupport"));
		header.findViewById(R.id.ll_wc_detail_left).performClick();
		// The refusal is checked without waiting, so it must happen synchronously once a support
		// is on the open screen.
		assertEquals("不可重复支持", ShadowToast.getTextOfLatestToast());

		// The list is reloaded from disk before the screen is reopened, so the refusal on the new
		// screen comes from the stored record.
		userCenter().readSupportFavList();
		View again = header(loaded(Robolectric.buildActivity(WorldDetailActivity.class, intent).setup()));
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_wc_suppert_right).getVisibility());
		again.findViewById(R.id.ll_wc_detail_left).performClick();
		assertEquals("不可重复支持", ShadowToast.getTextOfLatestToast());
		assertEquals(7, userCenter().isSupportHistory("4"));
	}

	@Test
	public void aFailedSupportCanBeTriedAgainForTheOtherTeam() throws Exception {
		View header = header(loaded(Robolectric.buildActivity(WorldDetailActivity.class, detailIntent(0, 0)).setup()));
		TestHost.stopServer();
		header.findViewById(R.id.ll_wc_detail_left).performClick();
		// A failed request shows a toast and leaves no record (-1), which is why the right side
		// can still be supported afterwards.
		TestHost.idleUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-1, userCenter().isSupportHistory("4"));

		TestHost.startServer();
		header.findViewById(R.id.ll_wc_detail_right).performClick();
		TestHost.idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, header.findViewById(R.id.iv_wc_suppert_right).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.iv_wc_suppert_left).getVisibility());
		assertEquals(7, userCenter().isSupportHistory("4"));
		// This fixed count relies on TestHost.reset in setUp giving every test the same starting
		// votes. It shows that the failed tap added nothing and the successful one added exactly
		// one vote.
		assertEquals(291, serverMatch(4).getInt("secondSupport"));
	}

	@Test
	public void aMatchBeforeKickoffStopsWaitingForItWhenItsScreenCloses() throws Exception {
		// The Intent is built directly with the jsonData and id extras, skipping the tab, for
		// match 6, which has not kicked off.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorldDetailActivity.class)
				.putExtra("jsonData", serverMatch(6).toString()).putExtra("id", 6);
		ActivityController<WorldDetailActivity> controller = Robolectric.buildActivity(WorldDetailActivity.class, intent).setup();
		loaded(controller);
		// The field is read while the screen is alive, so the same Timer object can be checked
		// after destroy.
		Timer poll = ReflectionHelpers.getField(controller.get(), "mTimer");
		controller.pause().stop().destroy();
		// java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
		// this proves destroy cancelled the kickoff poll.
		assertThrows(IllegalStateException.class, () -> poll.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 1000));
	}

	/** Opens the comment screen from a loaded detail: the login dialog first, then the editor. */
	private TPostCommentActivity loginAndOpenEditor(WorldDetailActivity detail) {
		// While logged out, the comment button opens TRoundDialog instead of the editor.
		detail.findViewById(R.id.ib_detail_comment).performClick();
		Intent login = TestHost.started(detail, TRoundDialog.class);
		TRoundDialog dialog = Robolectric.buildActivity(TRoundDialog.class, login).setup().get();
		// The account must be set before the login tap, because the dialog finishes on login and
		// the QQ oauth check depends on it.
		UMServiceFactory.setAccount("球迷", TestHost.url("/image/fan.png"), "qq");
		dialog.findViewById(R.id.ib_round_login).performClick();
		assertTrue(dialog.isFinishing());
		assertTrue(UMInfoAgent.isOauthed(detail, SHARE_MEDIA.QQ));

		// Once logged in, the same button opens the comment editor.
		detail.findViewById(R.id.ib_detail_comment).performClick();
		Intent post = TestHost.started(detail, TPostCommentActivity.class);
		return Robolectric.buildActivity(TPostCommentActivity.class, post).setup().get();
	}

	@Test
	public void aLoggedInCommentIsCountedSentAndListedOnTheDetail() {
		ActivityController<WorldDetailActivity> controller =
				Robolectric.buildActivity(WorldDetailActivity.class, detailIntent(0, 1)).setup();
		WorldDetailActivity detail = loaded(controller);
		TPostCommentActivity post = loginAndOpenEditor(detail);

		// Empty text is refused with a toast and the editor stays open.
		post.rightButton.performClick();
		assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		((TextView) post.findViewById(R.id.et_comment)).setText("好球");
		// The remaining-count label updates as the text changes.
		assertEquals("118", text(post.findViewById(android.R.id.content), R.id.tv_post_num));
		post.rightButton.performClick();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(post.isFinishing());

		// Pausing and resuming makes the detail screen load its comments again, so the new post
		// appears as the only row.
		controller.pause().resume();
		ListView list = (ListView) detail.findViewById(R.id.lv_wc_detail);
		assertEquals(1, rows(list).getCount());
		View row = rows(list).getView(0, null, list);
		assertEquals("球迷", text(row, R.id.tv_cmt_name));
		assertEquals("好球", text(row, R.id.tv_cmt_context));
		assertEquals("刚刚", text(row, R.id.tv_cmt_time));
	}

	@Test
	public void aCommentWithoutALoginFailsAndKeepsTheEditorOpen() {
		WorldDetailActivity detail = loaded(
				Robolectric.buildActivity(WorldDetailActivity.class, detailIntent(0, 1)).setup());
		TPostCommentActivity post = loginAndOpenEditor(detail);
		// Logging out after the editor is open makes the send fail, and the editor stays open so
		// the text is not lost.
		UMServiceFactory.setAccount(null, null, null);
		((TextView) post.findViewById(R.id.et_comment)).setText("好球");
		post.rightButton.performClick();
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
	}

	@Test
	public void aCommentOnAMatchOpenedFromTheBannerIsListedOnThatMatch() {
		View root = startWorldCupTab();
		((TGallery) root.findViewById(R.id.tg_gallery_home)).performItemClick(null, 0, 0);
		Intent fromBanner = TestHost.started(_main, WorldDetailActivity.class);
		TPostCommentActivity post = loginAndOpenEditor(loaded(Robolectric.buildActivity(WorldDetailActivity.class, fromBanner).setup()));
		((TextView) post.findViewById(R.id.et_comment)).setText("好球");
		post.rightButton.performClick();

		// This passes only if banner item 0 and the first live card open the same match id.
		TestHost.tap(cards(groupRow(root, 0)).getChildAt(0));
		WorldDetailActivity match = loaded(Robolectric.buildActivity(WorldDetailActivity.class,
				TestHost.started(_main, WorldDetailActivity.class)).setup());
		ListView list = (ListView) match.findViewById(R.id.lv_wc_detail);
		assertEquals("好球", text(rows(list).getView(0, null, list), R.id.tv_cmt_context));
	}
}
