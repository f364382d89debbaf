package com.velvatra.honey;

public final class BuildConfig {

	public static final boolean DEBUG = false;
}
