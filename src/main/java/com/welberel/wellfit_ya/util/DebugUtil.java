/*
 * Forwards debug, error and info messages to the Android log under the given tag.
 */
package com.welberel.wellfit_ya.util;

import android.util.Log;

/**
 * Thin wrappers around android.util.Log.
 */
public class DebugUtil {

	public static void d(String tag, String msg) {
		// A null message is logged as the text "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
