package com.welberel.wellfit_ya.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;

public class Tools {
	private static final String TAG = "Welberel/Tools";

	/** Pause between sending D0 and D1, in ms. */
	private static final long D0_D1_DELAY_MS = 200;

	/** Clicks closer together than this count as a double click, in ms. */
	private static final long DOUBLE_CLICK_INTERVAL_MS = 500;

	private static long lastClickTime;

	/** Dark map style used in night mode. */
	private static final String NIGHT_MAP_STYLE = "["
			+ "{\"elementType\":\"geometry\",\"stylers\":[{\"color\":\"#242f3e\"}]},"
			+ "{\"elementType\":\"labels.text.stroke\",\"stylers\":[{\"color\":\"#242f3e\"}]},"
			+ "{\"elementType\":\"labels.text.fill\",\"stylers\":[{\"color\":\"#746855\"}]},"
			+ "{\"featureType\":\"road\",\"elementType\":\"geometry\",\"stylers\":[{\"color\":\"#38414e\"}]},"
			+ "{\"featureType\":\"road\",\"elementType\":\"geometry.stroke\",\"stylers\":[{\"color\":\"#212a37\"}]},"
			+ "{\"featureType\":\"road\",\"elementType\":\"labels.text.fill\",\"stylers\":[{\"color\":\"#9ca5b3\"}]},"
			+ "{\"featureType\":\"water\",\"elementType\":\"geometry\",\"stylers\":[{\"color\":\"#17263c\"}]},"
			+ "{\"featureType\":\"water\",\"elementType\":\"labels.text.fill\",\"stylers\":[{\"color\":\"#515c6d\"}]}"
			+ "]";

	/**
	 * Blocks the calling thread briefly so D0 is written before D1 is queued.
	 */
	public static void d0AndD1Delay() {
		try {
			Thread.sleep(D0_D1_DELAY_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A dialog title set from a String cannot carry a colour, so the text is returned as it is.
	 */
	public static String changeStringColor(String text, int color) {
		return text;
	}

	/**
	 * Applies the night or the default (day) style. Does nothing while the map is not ready yet.
	 */
	public static void changeGoogleMapStyle(String tag, Context ctx, GoogleMap map, boolean night) {
		if (map == null) {
			DebugUtil.d(tag, "changeGoogleMapStyle: map not ready");
			return;
		}
		boolean success = map.setMapStyle(night ? new MapStyleOptions(NIGHT_MAP_STYLE) : null);
		DebugUtil.d(tag, "changeGoogleMapStyle night=" + night + " success=" + success);
	}

	/**
	 * @return true when called again within DOUBLE_CLICK_INTERVAL_MS of the last accepted click
	 */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		if (lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_INTERVAL_MS) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * @return true when the package is installed
	 */
	public static boolean handleRequiredApp(Context ctx, String pkg) {
		try {
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.d(TAG, pkg + " is not installed");
			return false;
		}
	}

	/**
	 * Opens the package's store page, in the store app or else in the browser.
	 */
	public static void guideToPlayStoreDownload(Context ctx, String pkg) {
		try {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
		} catch (ActivityNotFoundException e) {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
		}
	}
}
