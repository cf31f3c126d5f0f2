/*
 * Saves and reads typed values by key in one private preferences file, opened through the passed
 * Context on each call. Writes use apply, so the value is readable at once but reaches disk later,
 * without blocking and without reporting failure. Each getter returns its def argument when the
 * key is absent.
 */
package com.welberel.wellfit_ya.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welberel.wellfit_ya.DebugPageActivity;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;

/**
 * All values live in one app-wide preferences file, whatever Context is passed.
 */
public class SharedPreferencesUtil {

	/**
	 * Every getter and putter goes through this name, so renaming it leaves all earlier saved
	 * values unread.
	 */
	private static final String PREFS_NAME = "wellfit_ya_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// Each put opens its own editor, so several puts in a row are separate writes, not one
		// batch.
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static void putFloat(Context context, String key, float value) {
		prefs(context).edit().putFloat(key, value).apply();
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static int getInt(Context context, String key, int def) {
		// A key saved under another type makes the getter throw ClassCastException instead of
		// returning def.
		return prefs(context).getInt(key, def);
	}

	public static long getLong(Context context, String key, long def) {
		return prefs(context).getLong(key, def);
	}

	public static float getFloat(Context context, String key, float def) {
		return prefs(context).getFloat(key, def);
	}

	public static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	/**
	 * @return whether GPS speed is enabled (key "gpsSpeed"), false when never set
	 */
	public static boolean getGPSEnableBoolean(Context context) {
		return getBoolean(context, UserProfileSettingDataHolder.KEY_GPS_SPEED_ENABLE, false);
	}

	/**
	 * @return the flag DebugPageActivity keeps in its own file, false when never set
	 */
	public static boolean getStopClearMeterMemory(Context context) {
		// This reads a different file from PREFS_NAME, so no put here can change this flag.
		return context.getSharedPreferences(DebugPageActivity.strStopClearMeterMemory, Context.MODE_PRIVATE)
				.getBoolean(DebugPageActivity.strStopClearMemory, false);
	}
}
