package com.welberel.wellfit_ya.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app ships no font assets, so every text style uses the system typeface.
 */
public class TypeFaceUtil {

	public static Typeface getTypeface1(Context context) {
		return Typeface.DEFAULT;
	}

	public static Typeface getTypeface2(Context context) {
		return Typeface.DEFAULT;
	}

	public static Typeface getTypeface3(Context context) {
		return Typeface.DEFAULT;
	}

	public static Typeface getTypeface4(Context context) {
		return Typeface.DEFAULT;
	}

	public static Typeface getTypefaceForPageTitle(Context context) {
		return Typeface.DEFAULT_BOLD;
	}
}
