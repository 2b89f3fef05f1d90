package com.zenbevio.dialog;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
