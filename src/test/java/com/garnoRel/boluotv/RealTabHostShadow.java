/*
 * Registers empty Robolectric shadows for TabHost and TabSpec that replace no method, so the
 * platform's own tab code runs under test.
 */
package com.garnoRel.boluotv;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost and TabSpec run: Robolectric's default shadows keep the tabs
 * themselves and leave the TabWidget empty, which MainActivity styles tab by tab.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}
}
