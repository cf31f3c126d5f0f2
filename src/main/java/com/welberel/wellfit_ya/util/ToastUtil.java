package com.welberel.wellfit_ya.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welberel.wellfit_ya.GetInfoApplication;

/**
 * Shows toasts from any thread; the toast itself is always made on the main looper.
 */
public class ToastUtil {

	/**
	 * @param ctx    may be null; the application context is used then
	 * @param show   false shows nothing (debug texts)
	 * @param isLong true for Toast.LENGTH_LONG
	 */
	public static void show(Context ctx, final String text, boolean show, final boolean isLong) {
		if (!show) {
			return;
		}
		final Context context = ctx != null ? ctx : GetInfoApplication.getAppContext();
		if (context == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}
}
