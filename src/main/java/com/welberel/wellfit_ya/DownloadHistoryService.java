/*
 * Runs as a bound service that downloads ride history from a cycle computer by reacting to
 * broadcasts. onCreate builds the info handler and the settings holder, prepares a partial wake
 * lock, and registers one receiver for both system and local broadcasts. A connect broadcast
 * starts the download through sendUpdateHistory. Later header, data and lap broadcasts pass each
 * result, read from the WellfitService, into the handler. setWellfitService must run before the
 * connect, profile and upload broadcasts arrive, since those branches read mWellfitService.
 */
package com.welberel.wellfit_ya;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.handler.BleCycleComputerHandler;
import com.welberel.wellfit_ya.handler.CycleComputerInfoHandler;
import com.welberel.wellfit_ya.util.AndroidUtil;
import com.welberel.wellfit_ya.util.DebugUtil;

@Deprecated
public class DownloadHistoryService extends Service
{
    private final String TAG = "DownloadHistoryService";
    /**
     * Returned from onBind, so clients in the same process can call getService and reach this
     * instance directly.
     */
    private final IBinder mBinder = new DownloadHistoryServiceLocalBinder();
    private CycleSettingDataHolder mCycleSettingDataHolder;
    private CycleComputerInfoHandler mCycleComputerInfoHandler;
    private PowerManager powerManager;
    /**
     * Created in onCreate but not held until a set_cpu_on broadcast arrives; setCPUDefault
     * releases it.
     */
    private PowerManager.WakeLock wakeLock;
    private Bike mBike;
    /**
     * Stays null until setWellfitService copies it from ActivityInstanceDataHolder.
     */
    private WellfitService mWellfitService;

    public class DownloadHistoryServiceLocalBinder extends Binder
    {
        DownloadHistoryService getService()
        {
            return DownloadHistoryService.this;
        }
    }

    public void onCreate()
    {
        mCycleComputerInfoHandler = new CycleComputerInfoHandler(this);
        mCycleSettingDataHolder = new CycleSettingDataHolder(this);
        setKeepCPU();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction("com.welberel.util.action.cycle.computer.connected");
        filter.addAction("com.welberel.util.action.cycle.computer.gatt.disconnected");
        filter.addAction("com.welberel.util.action.sensor.data.is.ready");
        filter.addAction("com.welberel.util.action.user.profile.is.ready");
        filter.addAction("com.welberel.util.action.upload.data.header.done");
        filter.addAction("com.welberel.util.action.upload.data.done");
        filter.addAction("com.welberel.util.action.upload.lap.done");
        filter.addAction("com.welberel.util.action.set_cpu_on");
        filter.addAction("com.welberel.util.action.set_cpu_default");
        // The same receiver is registered with the context, not exported so only this app's
        // broadcasts reach it, and with LocalBroadcastManager. An action sent by either route
        // therefore reaches onReceive, and onDestroy unregisters both.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    public void setWellfitService()
    {
        mWellfitService = ActivityInstanceDataHolder.WellfitService;
    }

    private void setKeepCPU()
    {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may go off. Wake locks are
        // reference counted by default, so each acquire needs its own release.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // Stops the handler's thread before the wake lock is released and the receivers are
        // removed.
        mCycleComputerInfoHandler.stopThread();
        // Releases the wake lock a download may still hold; with none held this only logs.
        setCPUDefault();
        unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.welberel.util.action.cycle.computer.connected".equals(action))
            {
                sendUpdateHistory();
            }
            else if("com.welberel.util.action.cycle.computer.gatt.disconnected".equals(action))
            {
                // Acts only while the handler reports an update in progress; a disconnect while
                // idle is ignored.
                if(BleCycleComputerHandler.mUpdateProcess)
                {
                    mCycleComputerInfoHandler.stopThread();
                    // show meter disconnect dialog
                    AndroidUtil.showMeterDisconnectDialog(GetInfoApplication.getCurrentActivity());
                    setCPUDefault();
                }
            }
            else if ("com.welberel.util.action.user.profile.is.ready".equals(action))
            {
                // The preferred bike is read from settings again on each profile notice, so the
                // handler gets the current one along with the profile.
                mBike = mCycleSettingDataHolder.getPreferredBike();
                mCycleComputerInfoHandler.setUserProfile(mWellfitService.getUserProfile(), mBike);
            }
            else if ("com.welberel.util.action.upload.data.header.done".equals(action))
            {
                // Each of these upload notices means the WellfitService has finished one part:
                // header, records or laps. The handler is given that part only after its notice
                // arrives.
                mCycleComputerInfoHandler.setHistoryData(mWellfitService.getUploadHistoryData());
            }
            else if ("com.welberel.util.action.upload.data.done".equals(action))
            {
                mCycleComputerInfoHandler.setHistorySubDataList(mWellfitService.getUploadHistorySubDataList());
            }
            else if ("com.welberel.util.action.upload.lap.done".equals(action))
            {
                mCycleComputerInfoHandler.setHistoryLapList(mWellfitService.getUploadHistoryLapList());
            }
            else if ("com.welberel.util.action.set_cpu_on".equals(action))
            {
                setCPUOn();
            }
            else if ("com.welberel.util.action.set_cpu_default".equals(action))
            {
                setCPUDefault();
            }
        }
    };

    public void sendUpdateHistory()
    {
        // Reads the preferred bike fresh before each download, then hands it and the
        // WellfitService to the handler, which runs the transfer.
        mBike = mCycleSettingDataHolder.getPreferredBike();
        mCycleComputerInfoHandler.handle(mBike, mWellfitService);
    }

    public void setCPUOn()
    {
        // Each set_cpu_on broadcast adds one acquisition, so two broadcasts need two releases
        // before the CPU may sleep.
        wakeLock.acquire();
    }

    public void setCPUDefault()
    {
        try
        {
            // Releasing a reference-counted wake lock that is not held throws a RuntimeException.
            // Catching it lets onDestroy and the disconnect path call this without checking first
            // whether a lock is held.
            wakeLock.release();
        }
        catch (Exception e)
        {
            DebugUtil.d(TAG, "wakeLock already release.");
        }
    }

    public void showDialog(String message)
    {
        // A service has no theme of its own, so the dialog takes the app's AppCompat theme.
        AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(DownloadHistoryService.this, R.style.WellfitTheme));
        dlg.setMessage(message)
                .setPositiveButton(GetInfoApplication.getAppContext().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton(GetInfoApplication.getAppContext().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        AlertDialog dialog = dlg.create();
        dialog.setCanceledOnTouchOutside(false);
        // A dialog started from a service has no activity window, so it needs an overlay window
        // type; API 26 and above accept only TYPE_APPLICATION_OVERLAY for that. Both buttons only
        // dismiss it.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
}
