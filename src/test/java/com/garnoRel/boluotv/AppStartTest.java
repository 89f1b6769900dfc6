/*
 * Robolectric checks of app start: with the local test server stopped, MainActivity builds four
 * labelled tabs, the home load status ends in its error state with retry shown, and the download
 * service is bound. A second test walks every field of each nested class of R, asks
 * Resources.getIdentifier for that name and type, and requires every id it finds to equal the
 * field's value.
 */
package com.garnoRel.boluotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.garnoRel.boluotv.download.TDownloadVideo;
import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.view.LoadingStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		TestHost.reset();
		// the address settings point at a closed local port
		TestHost.stopServer();
	}

	@Test
	public void startShowsTheTabsAndTheHomeErrorStateAndBindsTheDownloadService() {
		// Provided before setup so the bind made during start finds a service, which the dBinder
		// check relies on.
		TestHost.provideDownloadService();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		String[] names = activity.getResources().getStringArray(R.array.homeName);
		assertEquals(4, tabHost.getTabWidget().getTabCount());
		for (int i = 0; i < names.length; i++) {
			TextView label = (TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_textview);
			assertEquals(names[i], label.getText().toString());
		}
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(names[0]) instanceof HomeFragment);

		final LoadingStatus status = (LoadingStatus) activity.findViewById(R.id.g_loadstatus);
		// Runs the looper until the home load status reaches 2, the error state that a failed
		// first load ends in against the stopped server.
		TestHost.idleUntil(() -> status.getLoadState() == 2);
		assertEquals(View.VISIBLE, status.getVisibility());
		assertTrue(status.retryButton.isShown());
		assertNotNull(TDownloadVideo.getInstance().dBinder);
		assertTrue(AppUtil.getInstance().userAgnetData.length() > 0);
	}

	@Test
	public void rJavaIdsMatchTheCompiledResourceTable() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int nChecked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getDeclaredFields()) {
				// A name with no resource of that type returns 0 and is skipped, so only fields
				// that match a resource are compared.
				int nId = res.getIdentifier(field.getName(), type.getSimpleName(), "com.garnoRel.boluotv");
				if (nId != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), nId);
					nChecked++;
				}
			}
		}
		// The floor stops the test from passing when nearly every lookup returns 0.
		assertTrue(nChecked > 100);
	}
}
