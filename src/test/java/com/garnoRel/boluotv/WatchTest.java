/*
 * Robolectric tests for the video detail screen, the brief, the episode and issue lists, the web
 * player and the Vitamio player. Most tests start the app, wait for Home to load and tap a cover
 * through openFromHome, then build each next screen from the Intent the previous one started, so
 * the data flows the way the app passes it. A few tests stop the shared content server and bind a
 * JDK HttpServer to the same port to return answers it never gives. The download queue is read
 * from the TDownloadVideo singleton, which TestHost.reset clears before each test. Web page
 * loading is played by TestHost.pageLoaded or by calling the web view client and the JavaScript
 * parser directly.
 */
package com.garnoRel.boluotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnoRel.boluotv.Dependencies.cprcrack.VideoEnabledWebView;
import com.garnoRel.boluotv.adapter.TVGridViewAdapter;
import com.garnoRel.boluotv.adapter.VarietyGridViewAdapater;
import com.garnoRel.boluotv.datasource.TUserCenter;
import com.garnoRel.boluotv.download.TDownloadVideo;
import com.garnoRel.boluotv.download.TLoaderInfo;
import com.garnoRel.boluotv.download.TLoaderItem;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.system.Constants;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.garnoRel.boluotv.view.PullToRefreshListView;
import com.garnoRel.boluotv.view.TGallery;
import com.sun.net.httpserver.HttpServer;

import io.vov.vitamio.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Video detail, brief, episode list, web player and player. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
	/**
	 * Set by openFromHome and the banner test; started activities are read from it.
	 */
	private MainActivity _main;

	@Before
	public void setUp() {
		// Reset runs before the server starts so pending work from the previous test has ended
		// first.
		TestHost.reset();
		TestHost.startServer();
	}

	// ---- the app's own navigation -------------------------------------------------------------

	/** Starts the app and taps the cover col of the Home row (0 movies, 1 TV, 2 variety). */
	private VideoDetailActivity openFromHome(int row, int col) {
		_main = TestHost.startMain();
		LoadingStatus status = (LoadingStatus) _main.findViewById(R.id.g_loadstatus);
		// Home rows exist only once its status reaches 0; taps before that would find no rows.
		TestHost.idleUntil(() -> status.getLoadState() == 0);
		PullToRefreshListView list = (PullToRefreshListView) _main.findViewById(R.id.tv_home_pull_listView);
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Cover views inside a Home row carry ids 1000 + col, so col 1 is the second cover.
		TestHost.tap(rows.getView(row, null, list).findViewById(1000 + col));
		return loaded(detail(TestHost.started(_main, VideoDetailActivity.class)));
	}

	private static VideoDetailActivity detail(Intent intent) {
		return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
	}

	private static LoadingStatus status(Activity a, int id) {
		return (LoadingStatus) a.findViewById(id);
	}

	/** Waits for the detail, then for the episodes of its footer. */
	private static VideoDetailActivity loaded(VideoDetailActivity a) {
		// Both statuses must reach 0: the detail and then its footer's episodes load in separate
		// requests.
		TestHost.idleUntil(() -> status(a, R.id.vda_loadstatus).getLoadState() == 0
				&& status(a, R.id.footer_loadstatus).getLoadState() == 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static List<TLoaderItem> queue() {
		return TDownloadVideo.getInstance().dBinder.getLoadItems();
	}

	/** Cell i of a grid, through its adapter as the grid would show it. */
	private static View cell(Activity a, int gridId, int i) {
		GridView grid = (GridView) a.findViewById(gridId);
		// The view is built fresh by the adapter, so it shows the adapter's state at call time
		// rather than what the grid last laid out.
		return grid.getAdapter().getView(i, null, grid);
	}

	private static int mark(Activity list, int i) {
		ImageView mark = (ImageView) cell(list, R.id.gv_dramalist_eps, i).findViewById(R.id.iv_gridItem_add);
		// Returns the resource id the mark's drawable was created from: vd_addok when marked,
		// vd_add when not.
		return shadowOf(mark.getDrawable()).getCreatedFromResId();
	}

	// ---- detail ------------------------------------------------------------------------------

	@Test
	public void detailShowsHeaderSourcesEpisodesAndRelatedAndRoutesTaps() throws Exception {
		VideoDetailActivity a = openFromHome(1, 0);
		assertEquals("京华往事", a._titleView.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_detail_bottom).getVisibility());
		assertEquals("导演: 张黎明", text(a, R.id.tv_movieHeader_Director));
		assertEquals("全24集", text(a, R.id.tv_movieHeader_update));

		// episodes of the first source, folded: 8 first, "...", the last
		assertEquals(10, ((GridView) a.findViewById(R.id.gv_tvDetail_eps)).getAdapter().getCount());
		View episode = cell(a, R.id.gv_tvDetail_eps, 1).findViewById(R.id.btn_gridItem_tv);
		assertEquals("2", text(episode));
		episode.performClick();
		// The second cell's episode carries id 301002 and opens the web player with it as
		// jsonItem.
		assertEquals(301002, new JSONObject(TestHost.started(a, VideoWebActivity.class).getStringExtra("jsonItem")).getInt("id"));
		cell(a, R.id.gv_tvDetail_eps, 8).findViewById(R.id.btn_gridItem_tv).performClick();
		Intent all = TestHost.started(a, TDramaListActivity.class);
		// Opened from the fold cell, DramaMark is false and the whole list of 24 is passed, unlike
		// the download button below, which sets it true.
		assertFalse(all.getBooleanExtra("DramaMark", true));
		assertEquals(24, new JSONArray(all.getStringExtra("jsonlist")).length());

		// the source list: two sites; choosing the second reloads the episodes from it
		ListView sites = (ListView) a.findViewById(R.id.lv_detailSiteList);
		assertEquals(2, sites.getAdapter().getCount());
		a.findViewById(R.id.btn_movieHeader_source).performClick();
		assertEquals(View.VISIBLE, sites.getVisibility());
		View row = sites.getAdapter().getView(1, null, sites);
		assertEquals("爱奇艺", text(row.findViewById(R.id.tv_siteItem_name)));
		sites.performItemClick(row, 1, 1);
		assertEquals(View.GONE, sites.getVisibility());
		// The source button's picture changes to the chosen site's.
		ImageButton siteButton = (ImageButton) a.findViewById(R.id.btn_movieHeader_source);
		assertEquals(R.drawable.source_4, shadowOf(siteButton.getDrawable()).getCreatedFromResId());
		// Choosing a site moves the footer off state 0 at once while its episodes reload; loaded
		// then waits for them.
		assertEquals(3, status(a, R.id.footer_loadstatus).getLoadState());
		loaded(a);
		cell(a, R.id.gv_tvDetail_eps, 0).findViewById(R.id.btn_gridItem_tv).performClick();
		// The first episode now comes from the second site: 301101 rather than 301001.
		assertEquals(301101, new JSONObject(TestHost.started(a, VideoWebActivity.class).getStringExtra("jsonItem")).getInt("id"));

		// related videos of the same category open their own detail
		View related = a.findViewById(R.id.tmv_likeMore).findViewById(1000);
		// Related covers use the same 1000 + index ids as Home rows.
		assertEquals(View.VISIBLE, related.getVisibility());
		TestHost.tap(related);
		// Series 301 belongs to category 3, and so does the related video it opens.
		assertEquals(3, new JSONObject(TestHost.started(a, VideoDetailActivity.class).getStringExtra("jsonData")).getInt("cateId"));
	}

	@Test
	public void anUnknownIdShowsTheErrorStateAndRetryResends() {
		Intent intent = new Intent(AppUtil.getInstance(), VideoDetailActivity.class)
				.putExtra("jsonData", "{\"id\":\"999\",\"name\":\"无\"}");
		VideoDetailActivity a = detail(intent);
		LoadingStatus status = status(a, R.id.vda_loadstatus);
		// Id 999 is unknown to the server, so the status waits for state 2 and the bottom bar
		// stays hidden.
		TestHost.idleUntil(() -> status.getLoadState() == 2);
		assertEquals(View.GONE, a.findViewById(R.id.rl_detail_bottom).getVisibility());
		status.retryButton.performClick();
		// Retry moves the status to 3 at once, then the second request fails the same way.
		assertEquals(3, status.getLoadState());
		TestHost.idleUntil(() -> status.getLoadState() == 2);
	}

	@Test
	public void aDetailWithoutContentShowsTheEmptyState() throws Exception {
		// Frees the shared port; the next test's setUp starts the content server again because the
		// field is null.
		TestHost.stopServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", TestHost.PORT), 0);
		server.createContext("/", ex -> {
			// Every path gets an answer without an error and without a content field.
			byte[] body = "{\"error\":false}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			Intent intent = new Intent(AppUtil.getInstance(), VideoDetailActivity.class)
					.putExtra("jsonData", "{\"id\":\"201\",\"name\":\"星际归途\"}");
			VideoDetailActivity a = detail(intent);
			TestHost.idleUntil(() -> status(a, R.id.vda_loadstatus).getLoadState() == 1);
			assertEquals(View.GONE, a.findViewById(R.id.rl_detail_bottom).getVisibility());
		} finally {
			// Stopping releases the port for the next test whichever way the test ends.
			server.stop(0);
		}
	}

	@Test
	public void aDetailOfAnotherCategoryShowsWithoutItsInfoBlock() throws Exception {
		TestHost.stopServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", TestHost.PORT), 0);
		server.createContext("/", ex -> {
			// Only /video/601 gets a detail, with category 6 and one source entry; every other
			// request, such as the footer's, gets an empty array.
			String content = ex.getRequestURI().getPath().equals("/video/601")
					? "{\"id\":601,\"cateId\":6,\"name\":\"纪录片\",\"cover\":\"\",\"content\":\"[{\\\"id\\\":2}]\",\"similars\":[]}"
					: "[]";
			byte[] body = ("{\"error\":false,\"content\":" + content + "}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			VideoDetailActivity a = loaded(detail(new Intent(AppUtil.getInstance(), VideoDetailActivity.class)
					.putExtra("jsonData", "{\"id\":\"601\",\"name\":\"纪录片\"}")));
			assertEquals(View.VISIBLE, a.findViewById(R.id.rl_detail_bottom).getVisibility());
			// The one entry in content gives a single site row.
			assertEquals(1, ((ListView) a.findViewById(R.id.lv_detailSiteList)).getAdapter().getCount());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void theFavouriteTogglesAndSurvivesARestart() {
		VideoDetailActivity a = openFromHome(0, 1);
		assertEquals("星际归途", a._titleView.getText().toString());
		assertEquals("收藏", text(a, R.id.tv_detail_fav));
		a.findViewById(R.id.ib_detail_fav).performClick();
		assertEquals("已收藏", text(a, R.id.tv_detail_fav));
		// a restart reads the stored favourites; the detail shows them, toggling removes from disk
		TUserCenter restarted = new TUserCenter();
		restarted.readFavList();
		assertEquals(201, restarted.favList.get(0).optInt("id"));
		// The detail reads favourites from the app's userCenter, so it is swapped before the
		// screen is built again from the same Intent.
		AppUtil.getInstance().userCenter = restarted;
		VideoDetailActivity again = loaded(detail(a.getIntent()));
		assertEquals("已收藏", text(again, R.id.tv_detail_fav));
		again.findViewById(R.id.ib_detail_fav).performClick();
		assertEquals("收藏", text(again, R.id.tv_detail_fav));
		restarted = new TUserCenter();
		// Toggling off on the rebuilt screen writes the removal to disk.
		restarted.readFavList();
		assertTrue(restarted.favList.isEmpty());
	}

	@Test
	public void theMovieDownloadQueuesItsFirstEntry() {
		VideoDetailActivity movie = openFromHome(0, 1);
		movie.findViewById(R.id.ib_detail_download).performClick();
		assertEquals(1, queue().size());
		// A movie queues its first entry's key and media address directly and starts no screen.
		assertEquals("201001", queue().get(0).objData.videoKey);
		assertEquals(TestHost.url("/media/201001.mp4"), queue().get(0).objData.downloadUrl);
		assertEquals("已加入离线缓存", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(movie).getNextStartedActivity());
	}

	// ---- brief -------------------------------------------------------------------------------

	@Test
	public void briefShowsTheHeaderWithoutSourcesAndTheIntro() throws Exception {
		VideoDetailActivity a = openFromHome(0, 1);
		a.findViewById(R.id.btn_movieHeader_detail).performClick();
		TBriefActivity brief = Robolectric.buildActivity(TBriefActivity.class, TestHost.started(a, TBriefActivity.class))
				.setup().get();
		JSONObject detail = new JSONObject(brief.getIntent().getStringExtra("jsonData"));
		// The intro comes straight from the jsonData passed to the brief, and it is not empty.
		assertEquals(detail.getString("intro"), text(brief, R.id.tv_briefView));
		assertTrue(text(brief, R.id.tv_briefView).length() > 0);
		assertEquals("评分: 8.5分", text(brief, R.id.tv_movieHeader_score));
		assertEquals(View.GONE, brief.findViewById(R.id.btn_movieHeader_source).getVisibility());
		assertEquals(View.GONE, brief.findViewById(R.id.btn_movieHeader_detail).getVisibility());
	}

	// ---- episode list -------------------------------------------------------------------------

	@Test
	public void aSeriesDownloadOpensTheListWhoseMarkedEpisodesAreQueued() {
		VideoDetailActivity a = openFromHome(1, 0);
		a.findViewById(R.id.ib_detail_download).performClick();
		// A series queues nothing here; it opens the episode list for marking instead.
		assertTrue(queue().isEmpty());
		Intent intent = TestHost.started(a, TDramaListActivity.class);
		assertTrue(intent.getBooleanExtra("DramaMark", false));
		TDramaListActivity list = Robolectric.buildActivity(TDramaListActivity.class, intent).setup().get();
		assertEquals(24, ((GridView) list.findViewById(R.id.gv_dramalist_eps)).getAdapter().getCount());

		// a tap marks, a second tap unmarks
		cell(list, R.id.gv_dramalist_eps, 0).findViewById(R.id.btn_gridItem_tv).performClick();
		cell(list, R.id.gv_dramalist_eps, 23).findViewById(R.id.btn_gridItem_tv).performClick();
		cell(list, R.id.gv_dramalist_eps, 5).findViewById(R.id.btn_gridItem_tv).performClick();
		// Tapping episode 6 twice leaves it unmarked, while episodes 1 and 24 stay marked.
		cell(list, R.id.gv_dramalist_eps, 5).findViewById(R.id.btn_gridItem_tv).performClick();
		assertEquals(R.drawable.vd_addok, mark(list, 0));
		assertEquals(R.drawable.vd_add, mark(list, 5));
		assertNull(shadowOf(list).getNextStartedActivity());

		// folded, the last cell stands for episode 24: it shows and flips that episode's mark
		TVGridViewAdapter eps = (TVGridViewAdapter) ((GridView) list.findViewById(R.id.gv_dramalist_eps)).getAdapter();
		// Folding is switched on the adapter directly so the next cells are built folded.
		eps.allExpand = false;
		assertEquals(R.drawable.vd_addok, mark(list, 9));
		cell(list, R.id.gv_dramalist_eps, 9).findViewById(R.id.btn_gridItem_tv).performClick();
		// Cell 9 maps to index 23: one tap unmarks episode 24, the next marks it again.
		assertFalse(eps.listSelect[23]);
		cell(list, R.id.gv_dramalist_eps, 9).findViewById(R.id.btn_gridItem_tv).performClick();
		eps.allExpand = true;

		Button done = (Button) list.getActionBar().getCustomView().findViewById(R.id.ib_actionBar_right);
		assertEquals("完成", done.getText().toString());
		done.performClick();
		// Done queues the marked episodes in episode order and finishes the list.
		assertEquals(2, queue().size());
		assertEquals("301001", queue().get(0).objData.videoKey);
		assertEquals("301024", queue().get(1).objData.videoKey);
		// both need the one hidden web view to find their address: the second waits
		assertEquals(TLoaderInfo.dsLink, queue().get(0).objData.state);
		assertEquals(TLoaderInfo.dsWait, queue().get(1).objData.state);
		assertTrue(list.isFinishing());
	}

	@Test
	public void theVarietyListOpensTheWebPlayer() throws Exception {
		VideoDetailActivity a = openFromHome(2, 0);
		// The header shows the latest issue, which is cell 6 of the issue list below.
		assertEquals("更新至20140614期", text(a, R.id.tv_varietyHeader_update));
		a.findViewById(R.id.btn_varietyFooter_detail).performClick();
		TDramaListActivity list = Robolectric.buildActivity(TDramaListActivity.class, TestHost.started(a, TDramaListActivity.class))
				.setup().get();
		View issue = cell(list, R.id.gv_varietyList_eps, 6).findViewById(R.id.btn_gridItem_variety);
		assertEquals("20140614 世界杯之夜", text(issue));
		issue.performClick();
		// Issue 7 carries id 401007 and opens the web player.
		assertEquals(401007, new JSONObject(TestHost.started(list, VideoWebActivity.class).getStringExtra("jsonItem")).getInt("id"));
	}

	@Test
	public void aVarietyKeepsItsGridHeightAcrossSitesAndItsFoldedCellShowsTheLastMark() {
		VideoDetailActivity a = openFromHome(2, 0);
		ListView sites = (ListView) a.findViewById(R.id.lv_detailSiteList);
		// Switching to the second site reloads the variety's issues; the grid height stays at 250
		// dp afterwards.
		sites.performItemClick(sites.getAdapter().getView(1, null, sites), 1, 1);
		loaded(a);
		assertEquals(MobileUtil.dpToPx(250), a.findViewById(R.id.gv_varietyDetail_eps).getLayoutParams().height);

		a.findViewById(R.id.ib_detail_download).performClick();
		TDramaListActivity list = Robolectric.buildActivity(TDramaListActivity.class, TestHost.started(a, TDramaListActivity.class))
				.setup().get();
		// Marks the last issue in the expanded list.
		cell(list, R.id.gv_varietyList_eps, 6).findViewById(R.id.btn_gridItem_variety).performClick();
		GridView grid = (GridView) list.findViewById(R.id.gv_varietyList_eps);
		((VarietyGridViewAdapater) grid.getAdapter()).allExpand = false;
		ImageView mark = (ImageView) cell(list, R.id.gv_varietyList_eps, 4).findViewById(R.id.iv_gridItem_vadd);
		// Folded, cell 4 stands for the last issue and shows the mark set on cell 6.
		assertEquals(R.drawable.vd_addok, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	// ---- web player and player ----------------------------------------------------------------

	private VideoWebActivity webFromMovie(int col) {
		VideoDetailActivity a = openFromHome(0, col);
		// The movie play button opens the web player with the detail's first play page.
		a.findViewById(R.id.btn_detail_moiveplay).performClick();
		return Robolectric.buildActivity(VideoWebActivity.class, TestHost.started(a, VideoWebActivity.class)).setup().get();
	}

	private static VideoEnabledWebView webView(Activity a) {
		return (VideoEnabledWebView) a.findViewById(R.id.wv_webView_normal);
	}

	@Test
	public void theWebPlayerFindsTheAddressesAndStartsThePlayer() throws Exception {
		VideoWebActivity web = webFromMovie(2);
		VideoEnabledWebView view = webView(web);
		// The player page for 202001 is loaded from the local server.
		assertEquals(TestHost.url("/play/202001"), shadowOf(view).getLastLoadedUrl());
		assertEquals("正在加载中...", web._titleView.getText().toString());

		// nothing found yet: the download button asks to retry
		web.findViewById(R.id.ib_webview_download).performClick();
		assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());

		TestHost.pageLoaded(view);
		assertEquals("雾港谜案", web._titleView.getText().toString());
		// Parsing finds two clips: the first plays now and the second is passed on to follow it.
		Intent play = TestHost.started(web, TVitamioPlayer.class);
		assertEquals(TestHost.url("/media/ad.mp4"), play.getStringExtra("playurl"));
		assertEquals(TestHost.url("/media/202001.m3u8"), play.getStringExtra("play_second_url"));
		assertEquals("雾港谜案", play.getStringExtra("playtitle"));

		// found: play starts again without parsing, download queues the address
		web.findViewById(R.id.btn_play_webview).performClick();
		// A second play uses the stored addresses and starts the player at once.
		assertEquals(TestHost.url("/media/ad.mp4"), TestHost.started(web, TVitamioPlayer.class).getStringExtra("playurl"));
		web.findViewById(R.id.ib_webview_download).performClick();
		assertEquals(1, queue().size());
		// Download queues the first found address.
		assertEquals(TestHost.url("/media/ad.mp4"), queue().get(0).objData.downloadUrl);

		// refresh reloads the page and forgets the address
		web.findViewById(R.id.ib_webview_refresh).performClick();
		assertEquals(1, shadowOf(view).getReloadInvocations());
		// After the refresh nothing is found again, so download asks to retry and the queue keeps
		// its one entry.
		web.findViewById(R.id.ib_webview_download).performClick();
		assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(1, queue().size());
	}

	@Test
	public void thePlayButtonParsesAgainWhenNothingWasFound() throws Exception {
		VideoWebActivity web = webFromMovie(1);
		VideoEnabledWebView view = webView(web);
		VideoEnabledWebView.VideoParser parser = (VideoEnabledWebView.VideoParser) shadowOf(view)
				.getJavascriptInterface(VideoEnabledWebView.PARSER_NAME);
		// the page has no video element yet when it finishes
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		// Empty HTML yields no address, so no player starts.
		parser.onPage("<html><body></body></html>");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(web).getNextStartedActivity());

		web.findViewById(R.id.btn_play_webview).performClick();
		// With no address, play runs the parser script again in the page.
		assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains(VideoEnabledWebView.PARSER_NAME));
		parser.onPage(new String(TestHost.fetch(shadowOf(view).getLastLoadedUrl()), StandardCharsets.UTF_8));
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = TestHost.started(web, TVitamioPlayer.class);
		assertEquals(TestHost.url("/media/201001.mp4"), play.getStringExtra("playurl"));
		// A page with one clip gives an empty second address.
		assertEquals("", play.getStringExtra("play_second_url"));
	}

	@Test
	public void thePlayerPlaysWithHeadersRecordsHistoryBuffersSeeksChainsAndResumes() throws Exception {
		VideoWebActivity web = webFromMovie(2);
		TestHost.pageLoaded(webView(web));
		ActivityController<TVitamioPlayer> controller = Robolectric.buildActivity(TVitamioPlayer.class,
				TestHost.started(web, TVitamioPlayer.class)).setup();
		TVitamioPlayer player = controller.get();
		VideoView video = (VideoView) player.findViewById(R.id.player_videoview);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		assertEquals(TestHost.url("/media/ad.mp4"), shadowOf(video).getVideoPath());
		// The player sends a non-empty User-Agent header with the video request.
		assertTrue(video.getVideoHeaders().get("User-Agent").length() > 0);
		// Starting playback records video 202 at the head of the play history.
		assertEquals(202, AppUtil.getInstance().userCenter.playList.get(0).optInt("id"));
		// The prepared callback sets the title and starts playing.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals("雾港谜案", video.getVideoTitle());
		assertTrue(video.isPlaying());

		// buffering pauses and shows the progress, its end resumes
		player.onInfo(null, 701, 0);
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.vitamio_probar).getVisibility());
		player.onInfo(null, 702, 0);
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, player.findViewById(R.id.vitamio_probar).getVisibility());

		// a drag seeks in 3 s steps within 0..duration
		shadowOf(video).setDuration(9000);
		video.seekTo(1000);
		drag(player, 100, 200, 300, 400);
		assertEquals(7000, video.getCurrentPosition());
		drag(player, 100, 200, 300);
		assertEquals(9000, video.getCurrentPosition());
		drag(player, 500, 400, 300, 200, 100, 0);
		assertEquals(0, video.getCurrentPosition());

		// pause and resume keep the position
		video.seekTo(6000);
		// Pause keeps position 6000, so the seek to 0 while paused is undone by resume.
		controller.pause();
		video.seekTo(0);
		controller.resume();
		assertEquals(6000, video.getCurrentPosition());
		assertTrue(video.isPlaying());

		// the feature follows the first clip, once, and plays
		video.pause();
		// The first completion switches to the second address and plays it.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(TestHost.url("/media/202001.m3u8"), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		video.setVideoPath("after");
		// A later completion leaves the path as it is, so the chain runs only once.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals("after", shadowOf(video).getVideoPath());
	}

	/** A horizontal drag through the xs at mid height; the first move starts the seek. */
	private static void drag(Activity player, float... xs) {
		// Moves are 20 ms apart at y 200, and the up event lands on the last x.
		long t = SystemClock.uptimeMillis();
		player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 200, 0));
		for (int i = 1; i < xs.length; i++) {
			player.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], 200, 0));
		}
		player.onTouchEvent(MotionEvent.obtain(t, t + 20 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], 200, 0));
	}

	/** The page engine's part that records the user agent each page request of a web view carries. */
	@Implements(WebView.class)
	public static class AgentShadowWebView extends ShadowWebView {
		/**
		 * One entry per loadUrl call, in call order.
		 */
		final List<String> agents = new ArrayList<>();
		@RealObject
		private WebView real;

		@Implementation
		protected void loadUrl(String url) {
			// Records the agent the settings hold when the load starts, before the real load runs.
			agents.add(real.getSettings().getUserAgentString());
			super.loadUrl(url);
		}
	}

	@Test
	@Config(shadows = AgentShadowWebView.class)
	public void theWebPlayerAsksForThePageOnceAndWithThePlayersAgent() {
		AgentShadowWebView view = Shadow.extract(webView(webFromMovie(2)));
		// Exactly one load, carrying the agent Constants builds for that page's URL.
		assertEquals(Arrays.asList(Constants.getUseAgent(TestHost.url("/play/202001"))), view.agents);
	}

	@Test
	public void aBannersWebPlayerDownloadsTheFoundAddressWithItsPage() throws Exception {
		_main = TestHost.startMain();
		LoadingStatus status = (LoadingStatus) _main.findViewById(R.id.g_loadstatus);
		TestHost.idleUntil(() -> status.getLoadState() == 0);
		((TGallery) _main.findViewById(R.id.tg_gallery_home)).performItemClick(null, 3, 3);
		VideoWebActivity web = Robolectric.buildActivity(VideoWebActivity.class,
				TestHost.started(_main, VideoWebActivity.class)).setup().get();
		String page = shadowOf(webView(web)).getLastLoadedUrl();
		TestHost.pageLoaded(webView(web));
		web.findViewById(R.id.ib_webview_download).performClick();
		assertEquals(1, queue().size());
		// The queued entry keeps the page it was found on alongside the media address.
		assertEquals(page, queue().get(0).objData.getPlayUrl());
		assertEquals(TestHost.url("/media/ad.mp4"), queue().get(0).objData.downloadUrl);
	}
}
