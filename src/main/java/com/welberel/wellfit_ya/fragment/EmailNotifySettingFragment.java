/*
 * Shows a screen with one row that, when tapped, opens the system notification-listener settings
 * page. onCreateView inflates the layout and keeps the host activity. It then has initViews
 * register this fragment as the row's click listener, so taps arrive in onClick.
 */
package com.welberel.wellfit_ya.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welberel.wellfit_ya.HomeActivity;
import com.welberel.wellfit_ya.R;

public class EmailNotifySettingFragment extends Fragment implements View.OnClickListener  {
	final String TAG = "Welberel/EmailNotifySettingFragment";
    private HomeActivity mBaseActivity; 
    
    private LinearLayout toNotifySetting;
    public EmailNotifySettingFragment() { 
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// The cast throws ClassCastException if the fragment is attached to any activity other
    	// than HomeActivity.
    	mBaseActivity = (HomeActivity) getActivity();
    	View view = inflater.inflate(R.layout.fragment_email_notify_setting, container, false);
    	initViews(view);
        return view;
    }

    @Override
	public void onResume() {
		super.onResume();
	}
    
    private View initViews(View view) {
    	toNotifySetting = (LinearLayout) view.findViewById(R.id.goto_notify_setting);
    	toNotifySetting.setOnClickListener(this);
    	return view; 
    }

	@Override
	public void onClick(View v) {
		// Compared by reference to the cached row, so clicks from any other view do nothing.
		if (v == toNotifySetting) {
			// This literal matches Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, the system
			// screen for granting notification access.
			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			startActivity(intent);
		}
	}
}
