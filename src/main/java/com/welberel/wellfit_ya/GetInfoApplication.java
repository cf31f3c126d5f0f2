package com.welberel.wellfit_ya;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Keeps the application context and the screen that registered itself last.
 */
public class GetInfoApplication extends Application {

	private static Context sAppContext;

	/** Weak, so a finished screen is not kept alive. */
	private static WeakReference<Activity> sCurrentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		sAppContext = getApplicationContext();
	}

	/**
	 * @return the application context, null before onCreate
	 */
	public static Context getAppContext() {
		return sAppContext;
	}

	/**
	 * @return the last screen passed to setCurrentActivity, or null
	 */
	public static Activity getCurrentActivity() {
		return sCurrentActivity == null ? null : sCurrentActivity.get();
	}

	public static void setCurrentActivity(Activity activity) {
		sCurrentActivity = new WeakReference<>(activity);
	}
}
