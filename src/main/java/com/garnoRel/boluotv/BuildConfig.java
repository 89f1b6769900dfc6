package com.garnoRel.boluotv;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
