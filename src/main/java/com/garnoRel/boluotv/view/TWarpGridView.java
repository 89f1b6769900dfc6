/*
 * Replaces the height constraint on every measure with AT_MOST Integer.MAX_VALUE >> 2, a size kept
 * clear of MeasureSpec's two mode bits, so GridView sizes itself to all of its rows rather than to
 * the parent.
 */
package com.garnoRel.boluotv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that measures itself tall enough for all its rows, so it can sit inside a scroll view.
 */
public class TWarpGridView extends GridView {

	public TWarpGridView(Context context) {
		super(context);
	}

	public TWarpGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TWarpGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
