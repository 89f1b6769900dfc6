/* Stand-in for the Vitamio player SDK (not served by any registry), written for this project: the platform's MediaController. */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
