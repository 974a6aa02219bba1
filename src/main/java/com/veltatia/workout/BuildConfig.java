package com.veltatia.workout;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
