/*
 * Runs the app once against the local content server and prints the visible view tree as text, as
 * a single Robolectric test. It starts the server, launches MainActivity with the download service
 * bound, runs the main looper until the Home loading status leaves state 3 and for one more
 * simulated second, then walks the decor view. The printed lines are indented by depth, counting
 * only views that have an id name or text.
 */
package com.garnoRel.boluotv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnoRel.boluotv.view.LoadingStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command (see README): the host's part of a run. It starts the content server
 * replacement, points the address settings at it, launches MainActivity, lets the Home tab load
 * and prints each visible view's id name and text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		TestHost.startServer();
		MainActivity activity = TestHost.startMain();
		final LoadingStatus status = (LoadingStatus) activity.findViewById(R.id.g_loadstatus);
		// Worker threads answer the Home request while the looper is run; idleUntil fails after 15
		// s.
		TestHost.idleUntil(() -> status.getLoadState() != 3);
		// One more second of looper time lets delayed posts, such as the gallery's, run before
		// printing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		print(activity.getWindow().getDecorView(), "");
		// Frees the port so a later run in the same JVM can start the server again.
		TestHost.stopServer();
	}

	private static void print(View view, String indent) {
		// A hidden view and its whole subtree are skipped.
		if (!view.isShown()) {
			return;
		}
		int nId = view.getId();
		String name = "";
		// An id with a non-zero top byte is a resource id and is printed by its entry name; a
		// positive id without one was generated in code and prints as # and its number.
		if (nId != View.NO_ID && (nId >>> 24) != 0) {
			name = view.getResources().getResourceEntryName(nId);
		} else if (nId > 0) {
			name = "#" + nId;
		}
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		// Only a view with a name or text prints a line and indents its children; an unnamed
		// container passes its indent on unchanged, so it adds no depth.
		if (name.length() > 0 || text.length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + name + (text.length() > 0 ? " \"" + text + "\"" : ""));
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
