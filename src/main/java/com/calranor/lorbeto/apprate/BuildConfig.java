package com.calranor.lorbeto.apprate;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
