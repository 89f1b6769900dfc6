/*
 * Drives the browsing screens under Robolectric against the local test server. Each test either
 * opens a MainActivity tab or builds a list activity directly from an Intent with a jsonData or
 * searchstring extra, waits on the screen's LoadingStatus, then taps covers, header buttons,
 * footers or pulls and checks the started Intents and the activity's _source.items. openTab sets
 * the shared _main, which categoryIntent and the Search tab test read started Intents from. Load
 * states are compared as these tests use them: 0 after a good load, 1 for no results, 2 after a
 * failed first load, 3 just after a click starts a reload.
 */
package com.garnoRel.boluotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.datasource.TUserCenter;
import com.garnoRel.boluotv.network.URLCache;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.garnoRel.boluotv.view.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Browsing: the Category tab, the category lists, the top board, the Search tab and the results.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	private MainActivity _main;

	@Before
	public void setUp() {
		TestHost.reset();
		TestHost.startServer();
		new TUserCenter().clearHistory(); // the history file outlives a test
	}

	// ---- helpers -------------------------------------------------------------------------

	private Fragment openTab(int nIndex) {
		// Each call starts a fresh MainActivity and replaces _main.
		_main = TestHost.startMain();
		FragmentTabHost tabHost = (FragmentTabHost) _main.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(nIndex);
		String name = _main.getResources().getStringArray(R.array.homeName)[nIndex];
		// The tab's fragment is added asynchronously, so the tag lookup is polled until it
		// appears.
		TestHost.idleUntil(() -> _main.getSupportFragmentManager().findFragmentByTag(name) != null);
		return _main.getSupportFragmentManager().findFragmentByTag(name);
	}

	private static JSONObject data(Intent intent) throws Exception {
		// The list screens receive their item as a JSON string in the jsonData extra; this parses
		// it back for asserts.
		return new JSONObject(intent.getStringExtra("jsonData"));
	}

	private static Adapter rows(PullToRefreshListView list) {
		// The pull list wraps its row adapter with header and footer views; the wrapped adapter
		// counts only rows of covers.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps cover nCol of row nRow. */
	private static void tapCover(PullToRefreshListView list, int nRow, int nCol) {
		// Cover views carry ids of 1000 plus the column inside each row, so column 2 of row 0 is
		// the view with id 1002 in the first row.
		TestHost.tap(rows(list).getView(nRow, null, list).findViewById(1000 + nCol));
	}

	/** The footer's inner view, whose visibility setHasFooter switches. */
	private static View footer(PullToRefreshListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the wrapping adapter's last position; its first child is the part that
		// shows or hides.
		return ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
	}

	private static String footerText(PullToRefreshListView list) {
		return ((TextView) footer(list).findViewById(R.id.loading_textview)).getText().toString();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent, int nState) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Search results and the category-style screens use different load status ids; every other
		// class gets the category one.
		LoadingStatus status = (LoadingStatus) activity.findViewById(
				cls == TResultSearchActivity.class ? R.id.ls_search_loadstatus : R.id.ls_cate_loadstatus);
		TestHost.idleUntil(() -> status.getLoadState() == nState);
		return activity;
	}

	private static PullToRefreshListView list(Activity activity) {
		View v = activity.findViewById(R.id.tv_cate_pull_listView);
		// Category-style screens have the cate list id; when it is absent, the search results list
		// is used instead.
		return (PullToRefreshListView) (v != null ? v : activity.findViewById(R.id.tv_search_pull_listView));
	}

	private static void check(Activity activity, int nButton) {
		LoadingStatus status = (LoadingStatus) activity.findViewById(R.id.ls_cate_loadstatus);
		// The click starts the reload synchronously, so state 3 is checked before idling, and the
		// wait for 0 then lets the answer arrive.
		activity.findViewById(nButton).performClick();
		assertEquals(3, status.getLoadState());
		TestHost.idleUntil(() -> status.getLoadState() == 0);
	}

	/** The category item that the Category tab hands on when its cover is tapped. */
	private Intent categoryIntent(int nRow, int nCol, Class<?> expected) {
		Fragment tab = openTab(1);
		LoadingStatus status = (LoadingStatus) tab.getView().findViewById(R.id.ls_cate_loadstatus);
		// The tab's covers exist only after its first load reaches 0.
		TestHost.idleUntil(() -> status.getLoadState() == 0);
		tapCover((PullToRefreshListView) tab.getView().findViewById(R.id.tv_cate_pull_listView), nRow, nCol);
		return TestHost.started(_main, expected);
	}

	// ---- jobs ----------------------------------------------------------------------------

	@Test
	public void categoryTabShowsTheCategoriesAndOpensTheScreenThatTheCateIdPicks() throws Exception {
		Fragment tab = openTab(1);
		assertTrue(tab instanceof CategoryFragment);
		LoadingStatus status = (LoadingStatus) tab.getView().findViewById(R.id.ls_cate_loadstatus);
		TestHost.idleUntil(() -> status.getLoadState() == 0);
		PullToRefreshListView list = (PullToRefreshListView) tab.getView().findViewById(R.id.tv_cate_pull_listView);
		assertEquals(3, rows(list).getCount()); // 7 categories, three a row
		assertEquals("分类", ((TextView) _main.getActionBar().getCustomView().findViewById(R.id.tv_actionBar_title)).getText());

		// Row 0 holds the first three categories and row 2 the seventh; each tap is checked
		// against the screen class chosen for that item and one field of the data it hands on.
		tapCover(list, 0, 0);
		assertEquals(0, data(TestHost.started(_main, TTopBoardActivity.class)).getInt("cateId"));
		tapCover(list, 0, 1);
		assertEquals("电影", data(TestHost.started(_main, TCateMoiveListActivity.class)).getString("name"));
		tapCover(list, 0, 2);
		assertEquals(3, data(TestHost.started(_main, TCateListActivity.class)).getInt("cateId"));
		tapCover(list, 2, 0);
		assertEquals("2", data(TestHost.started(_main, TCateListActivity.class)).getString("districtId"));
	}

	@Test
	public void categoryListPagesSortsRefreshesAndOpensTheDetail() throws Exception {
		// The Intent the tab started for its third cover is reused to build the list screen
		// directly.
		TCateListActivity activity = start(TCateListActivity.class, categoryIntent(0, 2, TCateListActivity.class), 0);
		PullToRefreshListView list = list(activity);
		assertEquals("电视剧", activity._titleView.getText().toString());
		// The first page's 30 items fill 10 rows of three, and a full page keeps the footer
		// visible.
		assertEquals(10, rows(list).getCount());
		assertEquals(View.VISIBLE, footer(list).getVisibility());

		// the footer loads page 1 (4 more); a last page shorter than the page size hides the footer
		footer(list).performClick();
		TestHost.idleUntil(() -> activity._source.items.size() == 34);
		// 34 items take 12 rows: 11 full rows and one holding a single cover.
		assertEquals(12, rows(list).getCount());
		assertEquals(View.GONE, footer(list).getVisibility());

		// the right tab sorts by plays and reloads from the first page
		check(activity, R.id.rg_headerRight);
		// Sorting replaces the items with the first page of the new order, so the count drops from
		// 34 to 30 and item 301 leads.
		assertEquals(30, activity._source.items.size());
		assertEquals(301, activity._source.items.get(0).getInt("id"));

		TestHost.pull(list);
		TextView header = (TextView) activity.findViewById(R.id.textview_pulllist_line);
		// The header shows the refreshing label at once; the wait below ends when the text closes
		// with two digits, a colon and two digits.
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), header.getText().toString());
		TestHost.idleUntil(() -> header.getText().toString().matches(".*\\d\\d:\\d\\d"));
		// A refresh reloads the first page of the current sort, so the count stays 30.
		assertEquals(30, activity._source.items.size());

		tapCover(list, 0, 0);
		assertEquals(301, data(TestHost.started(activity, VideoDetailActivity.class)).getInt("id"));
	}

	@Test
	public void aDistrictAndTheMovieListsThirdTabFilterAndSort() throws Exception {
		// Row 2, column 0 is the seventh category, a district whose seven items are fewer than a
		// page, so the footer is hidden.
		TCateListActivity district = start(TCateListActivity.class, categoryIntent(2, 0, TCateListActivity.class), 0);
		assertEquals(7, district._source.items.size());
		assertEquals(View.GONE, footer(list(district)).getVisibility());

		// A movie list built straight from the JSON that the Category tab's second cover would
		// hand on.
		Intent movies = new Intent().putExtra("jsonData", "{\"name\":\"电影\",\"cateId\":2,\"districtId\":\"0\"}");
		TCateMoiveListActivity activity = start(TCateMoiveListActivity.class, movies, 0);
		check(activity, R.id.rg_headerMid);
		assertEquals(205, activity._source.items.get(0).getInt("id")); // most played
		check(activity, R.id.rg_headerRight);
		assertEquals(201, activity._source.items.get(0).getInt("id")); // best rated
		assertEquals(206, activity._source.items.get(5).getInt("id"));
	}

	@Test
	public void topBoardLoadsTheBoardOfEachHeaderTab() throws Exception {
		TTopBoardActivity activity = start(TTopBoardActivity.class, categoryIntent(0, 0, TTopBoardActivity.class), 0);
		assertEquals("排行榜", activity._titleView.getText().toString());
		assertEquals(205, activity._source.items.get(0).getInt("id"));
		// Each pair is a header button and the cateId that every item of its board must carry; the
		// left button comes last, so switching back from another board is checked too.
		int[][] tabs = { { R.id.rg_headerItem1, 3 }, { R.id.rg_headerItem2, 4 }, { R.id.rg_headerRight, 5 },
				{ R.id.rg_headerLeft, 2 } };
		for (int[] tab : tabs) {
			check(activity, tab[0]);
			assertFalse(activity._source.items.isEmpty());
			for (JSONObject item : activity._source.items) {
				assertEquals(tab[1], item.getInt("cateId"));
			}
		}
		// The list ends on the left tab's board, whose first cover is item 205.
		tapCover(list(activity), 0, 0);
		assertEquals(205, data(TestHost.started(activity, VideoDetailActivity.class)).getInt("id"));
	}

	@Test
	public void searchTabHotKeysHistoryAndQueriesOpenTheResults() throws Exception {
		SearchFragment tab = (SearchFragment) openTab(2);
		// Kept as a reference: the asserts below expect the fragment's additions to appear in this
		// same list.
		List<String> history = AppUtil.getInstance().userCenter.historyList;
		View root = tab.getView();
		GridView grid = (GridView) root.findViewById(R.id.gv_hotkey);
		// Polled until the hot-key request answers with ten keywords; the null check covers the
		// period before the adapter is set.
		TestHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);

		// a hot keyword opens its results and is recorded
		View key = grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_gridItem_tv);
		assertEquals("欢乐周末夜", ((TextView) key).getText().toString());
		key.performClick();
		assertEquals("欢乐周末夜", TestHost.started(_main, TResultSearchActivity.class).getStringExtra("searchstring"));

		// focus shows the history instead of the hot keywords
		SearchView search = (SearchView) tab._barView.findViewById(R.id.sv_searchbar);
		search.requestFocus();
		assertEquals(View.VISIBLE, root.findViewById(R.id.ll_search_history).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.ll_search_hotkeys).getVisibility());

		// With submit true, setQuery fires the query listener as the keyboard's search key would.
		search.setQuery("黄家明", true);
		assertEquals("黄家明", TestHost.started(_main, TResultSearchActivity.class).getStringExtra("searchstring"));
		assertEquals(View.VISIBLE, root.findViewById(R.id.ll_search_hotkeys).getVisibility());
		// New keywords are appended, oldest first.
		assertEquals(Arrays.asList("欢乐周末夜", "黄家明"), history);

		// a history entry opens its results and becomes the newest
		ListView historyList = (ListView) root.findViewById(R.id.lv_search_history);
		assertEquals(2, historyList.getAdapter().getCount());
		View entry = historyList.getAdapter().getView(0, null, historyList);
		historyList.performItemClick(entry, 0, 0);
		assertEquals("欢乐周末夜", TestHost.started(_main, TResultSearchActivity.class).getStringExtra("searchstring"));
		// Searching an entry already in the history moves it to the end instead of adding a
		// duplicate.
		assertEquals(Arrays.asList("黄家明", "欢乐周末夜"), history);

		root.findViewById(R.id.btn_history_clear).performClick();
		assertEquals(0, historyList.getAdapter().getCount());
		// A fresh TUserCenter reading back the history shows that clearing reached storage, not
		// only the adapter.
		TUserCenter restarted = new TUserCenter();
		restarted.readHistoryList();
		assertTrue(restarted.historyList.isEmpty());
	}

	@Test
	public void theSearchHistorySurvivesARestartOfTheUserCenter() {
		TUserCenter center = new TUserCenter();
		center.addSearchKeys("a");
		center.addSearchKeys("b");
		center.addSearchKeys("a");
		TUserCenter restarted = new TUserCenter();
		restarted.readHistoryList();
		// Adding "a" again moves it after "b", and a new TUserCenter reading the stored history
		// gets the same order.
		assertEquals(Arrays.asList("b", "a"), restarted.historyList);
	}

	@Test
	public void searchResultsFindActorsLoadMoreAndShowTheEmptyState() throws Exception {
		TResultSearchActivity actor = start(TResultSearchActivity.class,
				new Intent().putExtra("searchstring", "黄家明"), 0);
		assertEquals("搜索:黄家明", actor._titleView.getText().toString());
		PullToRefreshListView list = list(actor);
		// The actor search yields two videos, which fit in one row.
		assertEquals(1, rows(list).getCount());
		tapCover(list, 0, 1);
		JSONObject second = data(TestHost.started(actor, VideoDetailActivity.class));
		tapCover(list, 0, 0);
		JSONObject first = data(TestHost.started(actor, VideoDetailActivity.class));
		// Covers are tapped right then left; the ids give the row's order as 302 then 202.
		assertEquals(Arrays.asList(302, 202), Arrays.asList(first.getInt("id"), second.getInt("id")));

		// exactly one full page: "more" finds nothing further and hides the footer
		TResultSearchActivity many = start(TResultSearchActivity.class,
				new Intent().putExtra("searchstring", "都市故事"), 0);
		PullToRefreshListView manyList = list(many);
		assertEquals(10, rows(manyList).getCount());
		footer(manyList).performClick();
		// The footer hides only once the empty next page answers, so the wait polls for it; the
		// row count is unchanged.
		TestHost.idleUntil(() -> footer(manyList).getVisibility() == View.GONE);
		assertEquals(10, rows(manyList).getCount());

		start(TResultSearchActivity.class, new Intent().putExtra("searchstring", "没有这部片"), 1);
	}

	// ---- branches ------------------------------------------------------------------------

	@Test
	public void aFailedFirstLoadShowsTheErrorStateAndRetryRecovers() {
		// Stopping the server before start makes the first load end in 2; restarting it before
		// retry lets the retried load succeed.
		TestHost.stopServer();
		Intent intent = new Intent().putExtra("jsonData", "{\"name\":\"电视剧\",\"cateId\":3,\"districtId\":\"0\"}");
		TCateListActivity activity = start(TCateListActivity.class, intent, 2);
		TestHost.startServer();
		LoadingStatus status = (LoadingStatus) activity.findViewById(R.id.ls_cate_loadstatus);
		status.retryButton.performClick();
		assertEquals(3, status.getLoadState());
		TestHost.idleUntil(() -> status.getLoadState() == 0);
		assertEquals(10, rows(list(activity)).getCount());
	}

	@Test
	public void aFailedMoreShowsTheMessageInTheFooter() {
		Intent intent = new Intent().putExtra("jsonData", "{\"name\":\"电视剧\",\"cateId\":3,\"districtId\":\"0\"}");
		TCateListActivity activity = start(TCateListActivity.class, intent, 0);
		PullToRefreshListView list = list(activity);
		// The first page is already loaded, so only the footer's request meets the stopped server.
		TestHost.stopServer();
		footer(list).performClick();
		// The adding label is set when the click starts the request, before any answer.
		assertEquals(activity.getString(R.string.string_adding), footerText(list));
		String failed = activity.getString(R.string.string_http_data_notstablenet);
		// A failed page leaves the footer visible with the string_http_data_notstablenet message
		// and keeps the 30 items already shown.
		TestHost.idleUntil(() -> footerText(list).equals(failed));
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		assertEquals(30, activity._source.items.size());
	}

	// ---- pull refresh --------------------------------------------------------------------

	/** Pulls the list and waits until its header has ended the refresh. */
	private static void pullDone(Activity activity) {
		TextView header = (TextView) activity.findViewById(R.id.textview_pulllist_line);
		String refreshing = activity.getString(R.string.pull_to_refresh_refreshing_label);
		TestHost.pull(list(activity));
		// The refreshing label must be showing right after the pull; any other header text
		// afterwards marks the end, whether the refresh succeeded or failed.
		assertEquals(refreshing, header.getText().toString());
		TestHost.idleUntil(() -> !header.getText().toString().equals(refreshing));
	}

	/** Leaves items nFrom..nTo-1 of the server's list in the JSON cache, as an earlier start might; returns them all. */
	private static JSONArray cache(String url, int nFrom, int nTo) throws Exception {
		JSONObject answer = new JSONObject(new String(TestHost.fetch(url), StandardCharsets.UTF_8));
		JSONArray all = answer.getJSONArray("content");
		JSONArray cached = new JSONArray();
		for (int i = nFrom; i < nTo; i++) {
			cached.put(all.get(i));
		}
		// put replaces content on the fetched object, so the stored string is the whole answer
		// carrying only the trimmed array.
		URLCache.shareDoc().storeDataForURL(answer.put("content", cached).toString(), url);
		return all;
	}

	/** The name on cover nCol of the first row the list shows, below its pull header and banner. */
	private static String shownName(PullToRefreshListView list, int nCol) {
		// Position 2 counts the pull header and the banner as positions 0 and 1.
		return ((TextView) TestHost.shownRow(list, 2).findViewById(1000 + nCol).findViewById(R.id.tv_videoCover_name))
				.getText().toString();
	}

	@Test
	public void aPullShowsTheServersCategoriesAndBoardOverTheCachedOnes() throws Exception {
		// The cached categories lack the first item, so the first cover shows the second category
		// until a pull brings the full list.
		cache(ProxyProtocol.getCategory(), 1, 7);
		Fragment tab = openTab(1);
		LoadingStatus status = (LoadingStatus) tab.getView().findViewById(R.id.ls_cate_loadstatus);
		TestHost.idleUntil(() -> status.getLoadState() == 0);
		PullToRefreshListView cates = (PullToRefreshListView) tab.getView().findViewById(R.id.tv_cate_pull_listView);
		assertEquals("电影", shownName(cates, 0));
		TextView header = (TextView) tab.getView().findViewById(R.id.textview_pulllist_line);
		TestHost.pull(cates);
		TestHost.idleUntil(() -> header.getText().toString().matches(".*\\d\\d:\\d\\d"));
		assertEquals("排行榜", shownName(cates, 0));

		JSONArray board = cache(ProxyProtocol.getTopCate("3"), 5, 10); // the TV board: 20 of 34
		TTopBoardActivity activity = start(TTopBoardActivity.class,
				new Intent().putExtra("jsonData", "{\"name\":\"排行榜\",\"cateId\":0}"), 0);
		// The check loads header item 1's board from the cache first, so its first shown name is
		// the cached item at index 5.
		check(activity, R.id.rg_headerItem1);
		PullToRefreshListView list = list(activity);
		assertEquals(board.getJSONObject(5).getString("name"), shownName(list, 0));
		pullDone(activity);
		// The pull replaces the five cached items with the server's board, which begins at index 0
		// of the fetched array.
		assertEquals(20, activity._source.items.size());
		assertEquals(board.getJSONObject(0).getString("name"), shownName(list, 0));
	}

	@Test
	public void aFailedPullEndsTheRefresh() {
		Intent intent = new Intent().putExtra("jsonData", "{\"name\":\"电视剧\",\"cateId\":3,\"districtId\":\"0\"}");
		TCateListActivity activity = start(TCateListActivity.class, intent, 0);
		TestHost.stopServer();
		// A pull against the stopped server still clears the refreshing label, and the 30 items
		// already loaded stay.
		pullDone(activity);
		assertEquals(30, activity._source.items.size());
	}
}
