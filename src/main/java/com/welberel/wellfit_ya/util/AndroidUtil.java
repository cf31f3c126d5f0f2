package com.welberel.wellfit_ya.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welberel.wellfit_ya.GetInfoApplication;
import com.welberel.wellfit_ya.R;

public class AndroidUtil {

	/** Channel for the goal and service-interval notices. */
	private static final String NOTICE_CHANNEL_ID = "wellfit_ya_notice";

	/** Extra read by NotifyDialog. */
	private static final String EXTRA_DIALOG_CONTENT = "dlg_content_string";

	public static int getNotificationIcon() {
		return R.drawable.ic_notify;
	}

	public static int getNotificationLargeIcon() {
		return R.drawable.ic_notify_large;
	}

	/**
	 * Posts notification id; tapping it opens target with the content in the
	 * "dlg_content_string" extra.
	 */
	public static void showPushNotify(int id, String title, String content, String ticker, Class<?> target) {
		Context context = GetInfoApplication.getAppContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(NOTICE_CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(channel);
		}

		Intent intent = new Intent(context, target);
		intent.putExtra(EXTRA_DIALOG_CONTENT, content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The id as request code keeps each notice's extra apart.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTICE_CHANNEL_ID);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setTicker(ticker);
		builder.setSmallIcon(getNotificationIcon());
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getNotificationLargeIcon()));
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);

		manager.notify(id, builder.build());
	}

	/**
	 * Tells the user that the meter disconnected during a history transfer. Does nothing without
	 * a visible activity.
	 */
	public static void showMeterDisconnectDialog(Activity a) {
		if (a == null || a.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(a)
				.setMessage("The meter disconnected during the history transfer.")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
