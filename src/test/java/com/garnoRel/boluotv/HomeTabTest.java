/*
 * Drives MainActivity's home tab against the TestHost server and checks the category rows, the
 * banner gallery, pull-to-refresh and the error state. Each test calls startHome after setUp has
 * reset TestHost and started its server, then waits until the LoadingStatus reports state 0 before
 * reading any rows. Taps are checked through the intent TestHost.started reports for the expected
 * activity, whose JSON string extra startedData parses. The last test seeds the document cache
 * under the home URL first, so the screen shows that copy until a pull fetches the served one.
 */
package com.garnoRel.boluotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.network.URLCache;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.garnoRel.boluotv.view.PullToRefreshListView;
import com.garnoRel.boluotv.view.TGallery;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	/**
	 * Set by startHome and null until it runs, so the helpers below must follow it.
	 */
	private MainActivity _activity;
	private LoadingStatus _status;
	private PullToRefreshListView _list;

	@Before
	public void setUp() {
		TestHost.reset();
		TestHost.startServer();
	}

	/**
	 * Looks the views up only after the activity has started, which is why the tests call it
	 * before any wait on _status.
	 */
	private void startHome() {
		_activity = TestHost.startMain();
		_status = (LoadingStatus) _activity.findViewById(R.id.g_loadstatus);
		_list = (PullToRefreshListView) _activity.findViewById(R.id.tv_home_pull_listView);
	}

	private Adapter rows() {
		// The list adapter must be a HeaderViewListAdapter or the cast throws; its wrapped adapter
		// holds only the category rows, so index 0 is the first category and not the pull header
		// or the banner.
		return ((HeaderViewListAdapter) _list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Throws if the named extra is absent or not JSON, so a tap that started the wrong screen
	 * fails here.
	 */
	private JSONObject startedData(Class<?> expected, String key) throws Exception {
		return new JSONObject(TestHost.started(_activity, expected).getStringExtra(key));
	}

	@Test
	public void homeShowsTheBannerAndTheCategoryRowsAndRoutesTaps() throws Exception {
		startHome();
		TestHost.idleUntil(() -> _status.getLoadState() == 0);
		assertEquals(View.VISIBLE, _list.getVisibility());

		Adapter rows = rows();
		// The served home yields five category rows; the refresh and retry tests compare against
		// the same count.
		assertEquals(5, rows.getCount());
		View row = rows.getView(0, null, _list);
		assertEquals("电影", ((TextView) row.findViewById(R.id.hl_ItemHeader_Text)).getText().toString());

		// "more" opens the list screen that the row's cateId picks
		row.findViewById(R.id.ib_ItemHeader_cate).performClick();
		// The first row carries cateId 2 and opens TCateMoiveListActivity, while the second
		// carries cateId 3 and opens TCateListActivity, so the screen chosen depends on the row.
		assertEquals(2, startedData(TCateMoiveListActivity.class, "jsonData").getInt("cateId"));
		rows.getView(1, null, _list).findViewById(R.id.ib_ItemHeader_cate).performClick();
		assertEquals(3, startedData(TCateListActivity.class, "jsonData").getInt("cateId"));

		// a cover opens the detail
		View cover = row.findViewById(1000);
		// Cover views take ids counting up from 1000, so 1000 is the row's first cover.
		TestHost.tap(cover);
		JSONObject video = startedData(VideoDetailActivity.class, "jsonData");
		assertEquals(2, video.getInt("cateId"));

		// banner: type 2 opens the video, type 3 the web page with a uuid
		TGallery gallery = (TGallery) _activity.findViewById(R.id.tg_gallery_home);
		assertEquals(4, gallery.getAdapter().getCount());
		// Position 0 is a type 2 banner and position 2 a type 3 one; both position and id are
		// passed equal.
		gallery.performItemClick(null, 0, 0);
		assertEquals("201", startedData(VideoDetailActivity.class, "jsonData").getString("id"));
		gallery.performItemClick(null, 2, 2);
		Intent web = TestHost.started(_activity, TWebViewActivity.class);
		// The uuid varies between runs, so only the prefix up to "?uuid=" is compared.
		assertTrue(web.getStringExtra("webViewdata").startsWith(TestHost.url("/page/notice") + "?uuid="));
	}

	@Test
	public void theBannerOnScreenAndEveryCoverGetTheirPictures() {
		startHome();
		TestHost.idleUntil(() -> _status.getLoadState() == 0);
		// Only the selected, on-screen banner is checked, not the off-screen ones.
		ImageView banner = (ImageView) ((TGallery) _activity.findViewById(R.id.tg_gallery_home)).getSelectedView()
				.findViewById(R.id.tiv_gallery_img);
		List<ImageView> covers = new ArrayList<>();
		for (int i = 0; i < rows().getCount(); i++) {
			View row = rows().getView(i, null, _list);
			// Walks cover ids upward from 1000 until findViewById returns null, keeping only the
			// visible covers.
			for (int id = 1000; row.findViewById(id) != null; id++) {
				if (row.findViewById(id).getVisibility() == View.VISIBLE) {
					covers.add((ImageView) row.findViewById(id).findViewById(R.id.iv_videoCover_img));
				}
			}
		}
		// A cover counts as loaded once its drawable no longer comes from the bg_cover resource,
		// which Robolectric's shadow reports through getCreatedFromResId.
		TestHost.idleUntil(() -> banner.getDrawable() != null
				&& covers.stream().allMatch(c -> shadowOf(c.getDrawable()).getCreatedFromResId() != R.drawable.bg_cover));
	}

	@Test
	public void pullToRefreshReloadsTheHome() {
		startHome();
		TestHost.idleUntil(() -> _status.getLoadState() == 0);
		final TextView header = (TextView) _activity.findViewById(R.id.textview_pulllist_line);
		TestHost.pull(_list);
		// The header switches to the refreshing label at once, before any answer arrives.
		assertEquals(_activity.getString(R.string.pull_to_refresh_refreshing_label), header.getText().toString());
		// The refresh is over when the header text ends in a time of two digits, a colon and two
		// digits, such as "12:05".
		TestHost.idleUntil(() -> header.getText().toString().matches(".*\\d\\d:\\d\\d"));
		assertEquals(5, rows().getCount());
	}

	@Test
	public void aFailedLoadShowsTheErrorStateAndRetryReloadsOnceTheServerIsBack() {
		// The server is stopped before the first load so that it fails and the status reaches
		// state 2.
		TestHost.stopServer();
		startHome();
		TestHost.idleUntil(() -> _status.getLoadState() == 2);
		TestHost.startServer();
		_status.retryButton.performClick();
		// The retry puts the status in state 3 synchronously, before the reload's answer.
		assertEquals(3, _status.getLoadState());
		TestHost.idleUntil(() -> _status.getLoadState() == 0);
		assertEquals(5, rows().getCount());
	}

	@Test
	public void aPullShowsTheNewHomeOverTheCachedOneAndABannerOfNoKnownTypeOpensNothing() throws Exception {
		// the cached home of an earlier start: no movie row, a banner fewer, its first banner of no type
		String url = ProxyProtocol.getHomeTimeline();
		// Fetches the served home and trims it: index_hot loses its first row, index_flash loses
		// its fourth banner, leaving three, and the first banner loses its type.
		JSONObject home = new JSONObject(new String(TestHost.fetch(url), StandardCharsets.UTF_8));
		home.getJSONObject("content").getJSONArray("index_hot").remove(0);
		home.getJSONObject("content").getJSONArray("index_flash").remove(3);
		home.getJSONObject("content").getJSONArray("index_flash").getJSONObject(0).remove("type");
		// Stored under the same URL the home tab requests, so the screen first shows this copy
		// instead of the served one.
		URLCache.shareDoc().storeDataForURL(home.toString(), url);
		startHome();
		TestHost.idleUntil(() -> _status.getLoadState() == 0);
		assertEquals("电视剧", firstRowHeader());
		TGallery gallery = (TGallery) _activity.findViewById(R.id.tg_gallery_home);
		gallery.performItemClick(null, 0, 0);
		// A banner with no type starts no activity at all.
		assertNull(shadowOf(_activity).getNextStartedActivity());

		final TextView header = (TextView) _activity.findViewById(R.id.textview_pulllist_line);
		TestHost.pull(_list);
		TestHost.idleUntil(() -> header.getText().toString().matches(".*\\d\\d:\\d\\d"));
		assertEquals("电影", firstRowHeader());
		// After the pull the served home replaces the cached one: the first row header is back and
		// the gallery has four banners again.
		assertEquals(4, gallery.getCount());
	}

	/** The header of the first row the list shows, below its pull header and banner. */
	private String firstRowHeader() {
		return ((TextView) TestHost.shownRow(_list, 2).findViewById(R.id.hl_ItemHeader_Text)).getText().toString();
	}
}
