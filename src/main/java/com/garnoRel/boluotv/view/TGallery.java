/*
 * Advances the gallery's selection on a timer: setAutoStart records the setting and reposts a
 * single Runnable, which moves to the next item and reposts itself every AUTO_DELAY milliseconds.
 * Attaching replays the stored setting and detaching removes the pending Runnable, so the cycle
 * runs only while the view is attached.
 */
package com.garnoRel.boluotv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Banner gallery. With auto start on, it moves to the next item every few seconds and wraps
 * around at the end.
 */
@SuppressWarnings("deprecation")
public class TGallery extends Gallery {
	private static final long AUTO_DELAY = 4000;
	private boolean _bAutoStart = false;

	private Runnable _autoNext = new Runnable() {
		@Override
		public void run() {
			int nCount = getCount();
			if (nCount > 1) {
				// With 5 items and item 4 selected, (4 + 1) % 5 gives 0 and the selection wraps to
				// the first; with 0 or 1 items the selection stays but the Runnable keeps
				// reposting.
				setSelection((getSelectedItemPosition() + 1) % nCount, true);
			}
			postDelayed(this, AUTO_DELAY);
		}
	};

	public TGallery(Context context) {
		super(context);
	}

	public TGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAutoStart(boolean bStart) {
		_bAutoStart = bStart;
		// Removing before posting means repeated calls never leave two copies of the Runnable
		// queued.
		removeCallbacks(_autoNext);
		if (bStart) {
			postDelayed(_autoNext, AUTO_DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setAutoStart(_bAutoStart);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(_autoNext);
		super.onDetachedFromWindow();
	}
}
