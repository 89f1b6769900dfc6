/*
 * Adds nothing to RadioGroup beyond two constructors, so layouts can name it and keep the stock
 * single-choice behaviour.
 */
package com.garnoRel.boluotv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Segmented header of the list screens: one RadioButton a tab, styled by its layout.
 */
public class TRadioGroup extends RadioGroup {

	public TRadioGroup(Context context) {
		super(context);
	}

	public TRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
