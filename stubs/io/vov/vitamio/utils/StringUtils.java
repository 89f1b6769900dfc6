/* Stand-in for the Vitamio player SDK (not served by any registry), written for this project: time formatting. */
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

	/** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on, e.g. "01:05" or "1:02:03". */
	public static String generateTime(long millis) {
		long total = millis / 1000;
		long hours = total / 3600;
		long minutes = total / 60 % 60;
		long seconds = total % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
