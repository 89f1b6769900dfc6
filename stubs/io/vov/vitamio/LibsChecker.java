/* Stand-in for the Vitamio player SDK (not served by any registry), written for this project: there are no native libraries to check. */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
