/*
 * A text view that shows a cache usage line over a yellow bar whose width is the used fraction of
 * the view. setShowSize stores the fraction, sets the text and requests a redraw, and onDraw
 * paints the bar before the text.
 */
package com.garnoRel.boluotv.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnoRel.boluotv.R;

public class TCacheView extends TextView {
	private Paint mPaint;
	/**
	 * Read as a fraction of the width: 0.25 on a 400 px wide view fills a 100 px bar, and 0 draws
	 * no visible bar.
	 */
	private float _percent = 0;

	public TCacheView(Context context) {
	    super(context);
	    initView();
	}
	
	public TCacheView(Context context, AttributeSet attrs)
	{
	   super(context, attrs);
	   initView();
	}

	public TCacheView(Context context, AttributeSet attrs, int defStyle) {
	    super (context, attrs, defStyle);
	    initView();
	}

	private void initView() {
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.cl_normal_yellow));
	}
	
	public void setShowSize(String strUsedSize, String strFreeSize, float percent)
	{
		_percent = percent;
		setText(String.format("已使用%s，剩余可用%s", strUsedSize, strFreeSize));
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fill the used share of the width as a background bar
		RectF rf = new RectF(0, 0, this.getWidth() * _percent, this.getHeight());
		canvas.drawRect(rf, mPaint);

		// Called after the bar is drawn so the text is painted on top of it.
		super.onDraw(canvas);
	}
}
