/*
 * Tests the data sources directly without any screen: each test builds a source with the shared
 * _delegate, sends a URL or feeds parseResult a body, waits until _nResult leaves 0 and checks the
 * code. setUp resets TestHost and starts its server; tearDown restores the static
 * NetStatusReceiver.netStatus to 1, which one test sets to 0 and would otherwise leak into later
 * tests.
 */
package com.garnoRel.boluotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garnoRel.boluotv.datasource.DataSource;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.ListDataSource;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.datasource.TUnDataSource;
import com.garnoRel.boluotv.network.URLCache;
import com.garnoRel.boluotv.system.NetStatusReceiver;
import com.garnoRel.boluotv.util.MobileUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The rules under every screen: the JSON cache, the answer envelope, the offline error, wrapped
 * answers and opening another player app.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
	/** The last outcome: 0 while none, -1 success, else the failure code. */
	private int _nResult;

	private final DataSourceDelegate _delegate = new DataSourceDelegate() {
		@Override
		public void OnDidFinishLoad(int nTag) {
			_nResult = -1;
		}

		@Override
		public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
			_nResult = httpReturnCode;
		}
	};

	@Before
	public void setUp() {
		TestHost.reset();
		TestHost.startServer();
		_nResult = 0;
	}

	@After
	public void tearDown() {
		NetStatusReceiver.netStatus = 1;
	}

	private int load(DataSource source, String url) {
		// Cleared before sending so a previous outcome cannot end the wait.
		_nResult = 0;
		source.send(url);
		TestHost.idleUntil(() -> _nResult != 0);
		return _nResult;
	}

	@Test
	public void aCachedAnswerIsUsedForADayAndThenFetchedAgain() {
		ListDataSource source = new ListDataSource(_delegate);
		String url = ProxyProtocol.getCategory();
		assertEquals(-1, load(source, url));
		assertTrue(source.items.size() > 0);

		TestHost.stopServer();
		// With the server stopped the load still succeeds, and fromCacheDisk confirms the disk
		// copy answered.
		assertEquals(-1, load(source, url));
		assertTrue(source.fromCacheDisk);

		// The cache file is named by the MD5 hex of the URL; dating it the invalidation age plus
		// one minute in the past makes it stale, and with no server the load fails with 103.
		File cached = new File(MobileUtil.getDataCacheDir(MobileUtil.kCacheDir) + "/" + URLCache.DATA_CACHE_NAME + "/" + DigestUtils.md5Hex(url));
		cached.setLastModified(System.currentTimeMillis() - URLCache.DEFAULT_CACHE_INVALIDATION_AGE - 60000);
		assertEquals(103, load(source, url));
	}

	@Test
	public void anErrorEnvelopeOrABodyWithoutErrorFailsWithItsCode() throws Exception {
		DataSource source = new DataSource(_delegate);
		// Video id "999" draws an error envelope from the server, reported with code 404.
		assertEquals(404, load(source, ProxyProtocol.getVideoDetail("999")));

		_nResult = 0;
		// A body with no error member fails with 104 even though it is valid JSON.
		source.parseResult("{\"content\": {}}", null);
		TestHost.idleUntil(() -> _nResult != 0);
		assertEquals(104, _nResult);
	}

	@Test
	public void withoutANetworkARequestFailsWith102() {
		// Code 102 comes from the network flag alone, though the server is running.
		NetStatusReceiver.netStatus = 0;
		assertEquals(102, load(new DataSource(_delegate), ProxyProtocol.getCategory()));
	}

	@Test
	public void aWrappedAnswerKeepsItsWholePayloadAndAMalformedOneFails() throws Exception {
		TUnDataSource source = new TUnDataSource(_delegate);
		source.parseResult("cb({\"title\":\"巴西 (主场)\"})", null);
		TestHost.idleUntil(() -> _nResult != 0);
		// The payload kept is everything inside the outer parentheses, including the inner "(主场)",
		// so extraction does not stop at the first closing parenthesis.
		assertEquals("{\"title\":\"巴西 (主场)\"}", source.jsonContext);

		_nResult = 0;
		// A closing parenthesis before the opening one fails with 105.
		source.parseResult("x)cb(", null);
		TestHost.idleUntil(() -> _nResult != 0);
		assertEquals(105, _nResult);
	}

	@Test
	public void aThirdPartyPlayerIsOpenedByItsPackageAndItsAbsenceIsNoCrash() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MobileUtil.openThridApp("com.example.player", "http://127.0.0.1/v.mp4", activity);
		assertEquals("com.example.player", shadowOf(activity).getNextStartedActivity().getPackage());

		// Robolectric now throws for intents no activity resolves, so this second call must return
		// without throwing.
		shadowOf(activity.getApplication()).checkActivities(true);
		MobileUtil.openThridApp("com.example.player", "http://127.0.0.1/v.mp4", activity);
	}
}
