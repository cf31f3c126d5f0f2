/*
 * Reacts to phone-state and incoming-SMS broadcasts. When the phone starts ringing or an SMS
 * arrives, it shows a toast, sends an app-specific broadcast, and, if the service instance is
 * held, peeks its queue and then sends it the matching call or message notify code. Off-hook and
 * idle states show only a toast.
 */
package com.welberel.wellfit_ya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.handler.BleCycleComputerHandler;
import com.welberel.wellfit_ya.util.ToastUtil;

public class IncommingCallReceiver extends BroadcastReceiver {
	final String TAG = "Welberel/IncommingCallReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

        // Any exception in the body, including one from a missing action or state extra, is caught
        // and printed, so onReceive never rethrows.
        try {
        	Intent i = new Intent();
			// Read once from the static holder; when it is null the service steps are skipped and
			// only the toast and broadcast happen.
			WellfitService wellfitService = ActivityInstanceDataHolder.WellfitService;

            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
	            String phone_state = intent.getStringExtra("state");
	            if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
	                ToastUtil.show(context, "Phone Is Ringing", false, false);
	                i.setAction("com.welberel.util.action.getnotify.NOTIFICATION_LISTENER_PHONE");
	                context.sendBroadcast(i);
	                if (wellfitService != null) {
						wellfitService.peekQueue();
						wellfitService.notifyForYamaha(BleCycleComputerHandler.NOTIFY_CALL);
					}

	            } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
	                ToastUtil.show(context, "Call Recieved", false, false);
	            } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
	                ToastUtil.show(context, "Phone Is Idle", false, false);
	            }
            } else if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            	ToastUtil.show(context, "SMS Message Received", false, false);
            	i.setAction("com.welberel.util.action.getnotify.NOTIFICATION_LISTENER_SMS");
            	context.sendBroadcast(i);
				if (wellfitService != null) {
					wellfitService.peekQueue();
					wellfitService.notifyForYamaha(BleCycleComputerHandler.NOTIFY_MSG);
				}
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
