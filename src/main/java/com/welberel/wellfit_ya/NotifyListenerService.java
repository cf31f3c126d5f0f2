/*
 * Watches notifications posted on the device and acts only on those whose package name equals the
 * gmail field. For each match it sends a broadcast carrying that package name under EMAIL_STRING.
 * Then, if ActivityInstanceDataHolder holds a WellfitService, it posts a toast through mHandler,
 * and asks that service to peek its queue and send a BleCycleComputerHandler.NOTIFY_MAIL notice.
 * Removed notifications are ignored.
 */
package com.welberel.wellfit_ya;

import android.content.Intent;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.handler.BleCycleComputerHandler;
import com.welberel.wellfit_ya.util.ToastUtil;

public class NotifyListenerService extends NotificationListenerService {

    private String TAG = this.getClass().getSimpleName();

    static Handler mHandler;
    public final static String EMAIL_STRING = "notification_event";

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, so the Handler is bound to the thread that created the service, and
        // the toast posted in onNotificationPosted runs there.
        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    String gmail = "com.google.android.gm";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        if (sbn.getPackageName().equals(gmail)) {
            Intent intent = new Intent("com.welberel.util.action.getnotify.NOTIFICATION_LISTENER_EMAIL");
            intent.putExtra(EMAIL_STRING, "onNotificationPosted :" + sbn.getPackageName() + "\n");
            sendBroadcast(intent);

            try {
                WellfitService wellfitService = ActivityInstanceDataHolder.WellfitService;

                if (wellfitService != null) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(GetInfoApplication.getAppContext(),"Gmail Received", false, false);
                        }
                    });

                    wellfitService.peekQueue();
                    wellfitService.notifyForYamaha(BleCycleComputerHandler.NOTIFY_MAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

}
