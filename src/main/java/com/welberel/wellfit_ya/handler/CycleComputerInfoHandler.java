/*
 * Downloads ride history from a cycle computer through WellfitService, stores it with the DAOs,
 * and merges the phone's and the meter's lifetime totals. handle starts one worker thread that
 * pauses the meter, asks for sensor data and the user profile, and waits for setUserProfile and
 * the setters to supply values. It then asks the user, and for each record pulls a header, the
 * sub-data in chunks of 4216 bytes, and the laps. Every wait polls instance fields or static flags
 * of BleCycleComputerHandler that other code changes, and gives up after 360 half-second polls. On
 * an exception the records inserted in that run are deleted, and the finally block resets state
 * and closes the dialog.
 */
package com.welberel.wellfit_ya.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welberel.wellfit_ya.DebugPageActivity;
import com.welberel.wellfit_ya.GetInfoApplication;
import com.welberel.wellfit_ya.R;
import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dao.HistoryDataDao;
import com.welberel.wellfit_ya.dao.HistoryLapDao;
import com.welberel.wellfit_ya.dao.HistorySubDataDao;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.HistoryData;
import com.welberel.wellfit_ya.entity.HistoryLap;
import com.welberel.wellfit_ya.entity.HistorySubData;
import com.welberel.wellfit_ya.entity.Time;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;
import com.welberel.wellfit_ya.util.Tools;

import java.text.DecimalFormat;
import java.util.List;

public class CycleComputerInfoHandler {
	/**
	 * Log tag passed to every DebugUtil call in this class.
	 */
	final String TAG = "Welberel/CycleComputerInfoHandler";

	/**
	 * Static, so every instance shares it and each constructor or handle call can replace it; the
	 * dialog helpers do nothing while it is null.
	 */
	public static Activity mActivity;
	/**
	 * Static, so the null check in handle blocks a second download from any instance until
	 * closeProgressDialog clears it.
	 */
	private static ProgressDialog mProgressDialog;
	private Thread mThread;
	/**
	 * Answer from the yes/no dialog, valid only once mYesNoDone is true.
	 */
	private boolean mYesNoResult;

	/**
	 * Header of the record being downloaded; the worker waits until setHistoryData makes it
	 * non-null and clears it after each record.
	 */
	private HistoryData mHistoryData;
	private List<HistorySubData> mUploadHistorySubDataList;
	private List<HistoryLap> mUploadHistoryLapList;
	private UserProfile mUserProfile;

	private BikeDao mBikeDao;
	private HistoryDataDao historyDataDao;
	private HistorySubDataDao historySubDataDao;
	private HistoryLapDao historyLapDao;
	/**
	 * Set to true by either dialog button; the worker polls it every 500 ms before reading
	 * mYesNoResult.
	 */
	private boolean mYesNoDone = false;

	/**
	 * Bytes requested per chunk when a record is split; 4216 is exactly 248 packets of 17 bytes.
	 */
	public static final double needSeparateSize = 4216;
	public Context ctxContext;
	/**
	 * Packets per full chunk (4216 / 17); used to tell BleCycleComputerHandler how many packets
	 * should have arrived so far.
	 */
	public static final int needSepareateCount = 248;
	/**
	 * True only while records are being downloaded; the worker's finally block resets it.
	 */
	public static boolean needKeepMeterOn = false;
	/**
	 * Count of 500 ms polls in the current wait; each wait throws when it reaches 360, about 180
	 * seconds. It is reset before each request.
	 */
	public static int downloadTimer = 0;
	/**
	 * History ids inserted in this run, indexed by record number; a skipped duplicate leaves 0,
	 * which the rollback skips.
	 */
	private long[] mayWillDeleteData;


	/**
	 * Holds the "showDebugInfo" preferences, read each time setUserProfile runs with a bike.
	 */
	SharedPreferences settings;


	/**
	 * The activity passed in is replaced by the application's current activity, and that activity
	 * backs the four DAOs. ctxContext stays null here.
	 */
	public CycleComputerInfoHandler(Activity activity) {
		mActivity = activity;
        mActivity = GetInfoApplication.getCurrentActivity();
		this.mBikeDao = new BikeDao(mActivity);
		this.historyDataDao = new HistoryDataDao(mActivity);
		this.historySubDataDao = new HistorySubDataDao(mActivity);
		this.historyLapDao = new HistoryLapDao(mActivity);
	}

	/**
	 * Only this constructor sets ctxContext, which setUserProfile needs once a bike is given.
	 */
	public CycleComputerInfoHandler(Service service) {
		this.mBikeDao = new BikeDao(service);
		this.historyDataDao = new HistoryDataDao(service);
		this.historySubDataDao = new HistorySubDataDao(service);
		this.historyLapDao = new HistoryLapDao(service);
		this.ctxContext = service;
	}

	/**
	 * Stores the profile read from the meter and, when a bike is given, writes the larger of each
	 * phone and meter total to both sides. Example: phone odometer 120.5 and meter 130 give 130 to
	 * the bike row and the meter. The profile is needed even without a bike, because handle checks
	 * it after its 5-second wait.
	 */
	public void setUserProfile(UserProfile userProfile, Bike bike) {
		 mUserProfile = userProfile;

		 // With no bike only the profile is kept and nothing is merged or sent.
		 if (bike==null) return;

		settings = ctxContext.getSharedPreferences("showDebugInfo",
				Context.MODE_PRIVATE);

		try {


		float tmpOdo, tmpTotalPedal, tmpTotalCalorie;

		  tmpOdo = Math.max(bike.getOdometer(), mUserProfile.getOdometer());

		  tmpTotalPedal = Math.max(bike.getTotalPedalRevolution(),
		  mUserProfile.getTotalPedalRevolution());
		  tmpTotalCalorie = Math.max(bike.getTotalCalorie(),
		  mUserProfile.getTotalKcal());

		  // A pedal or calorie total above 999999 is taken as invalid, so the phone's value wins
		  // instead of the maximum.
		  if (tmpTotalPedal>999999f) {
		  tmpTotalPedal = bike.getTotalPedalRevolution(); } if
		  (tmpTotalCalorie>999999f) { tmpTotalCalorie =
		  bike.getTotalCalorie(); }

		  // Shows both sides' raw values in a dialog only when the "showDebugInfo" preference is
		  // on; the merge goes ahead either way.
		  if (settings.getBoolean("showDebugInfo", false)) {
			  String temp= "Phone ODO="+bike.getOdometer()+"\n"+
					  "Meter ODO="+mUserProfile.getOdometer()+"\n\n";
			  temp+="Phone Total Pedal="+bike.getTotalPedalRevolution()+"\n"+
					  "Meter Total Pedal="+mUserProfile.getTotalPedalRevolution()+"\n\n";
			  temp+="Phone Total Calorie="+bike.getTotalCalorie()+"\n"+
					  "Meter Total Calorie="+mUserProfile.getTotalKcal();
			  showAlertDialog(temp);
		  }


		  DebugUtil.i(TAG, "TestA3 Phone ODO=" + bike.getOdometer()+", Meter ODO="+mUserProfile.getOdometer());

		  // The bike row is updated before the meter, so the phone keeps the merged totals even if
		  // sending fails.
		  bike.setOdometer(tmpOdo);
		  DebugUtil.i(TAG, "TestA3 Phone Total Pedal=" + bike.getTotalPedalRevolution()+", Meter Total Pedal="+mUserProfile.getTotalPedalRevolution());
		  bike.setTotalPedalRevolution((int) tmpTotalPedal);
		  DebugUtil.i(TAG, "TestA3 Phone Total Calorie=" + bike.getTotalCalorie()+", Meter Total Calorie="+mUserProfile.getTotalKcal());
		  bike.setTotalCalorie((int) tmpTotalCalorie);



			  boolean bikeUpdated = mBikeDao.update(bike);
			  DebugUtil.d(TAG, "TestA3 update bike data success? "
						+ bikeUpdated);

			  if (mUserProfile!=null) {
				  mUserProfile.setOdometer(tmpOdo);
				  mUserProfile.setTotalKcal((int) tmpTotalCalorie);
				  mUserProfile.setTotalPedalRevolution((int) tmpTotalPedal);
				  // Stamps the profile with a new Time before it is sent, so the meter gets the
				  // phone's clock with the totals.
				  mUserProfile.setTime(new Time());
				  // Sends the profile as two messages, D0 and then D1, with the delay from
				  // Tools.d0AndD1Delay between them.
				  WellfitService.sendData(mUserProfile.toD0());
				  Tools.d0AndD1Delay();
				  WellfitService.sendData(mUserProfile.toD1());

			  }

		} catch (Exception e) {
			// Any failure in the merge or the send is only printed; the profile field stays set.
			e.printStackTrace();
		}
	}

	/**
	 * Supplies the header the worker waits on after uploadDataHeader; a non-null value ends that
	 * wait.
	 */
	public void setHistoryData(HistoryData historyData) {
		this.mHistoryData = historyData;
	}

	public void setHistorySubDataList(List<HistorySubData> historySubDataList) {
		this.mUploadHistorySubDataList = historySubDataList;
	}

	/**
	 * Supplies the laps the worker waits on after uploadLap; a non-null list ends that wait and is
	 * stored under the current header's id.
	 */
	public void setHistoryLapList(List<HistoryLap> historyLapList) {
		this.mUploadHistoryLapList = historyLapList;
	}

	/**
	 * Starts the download only when no dialog and no worker exist, so repeated calls during a run
	 * do nothing. The progress dialog is created on the calling thread, so this is expected to run
	 * on the UI thread. The worker ends by clearing mThread and the dialog, which allows the next
	 * call.
	 */
	public void handle(final Bike mCurrentBike,final WellfitService mMeterService) {
		if (mProgressDialog == null && mThread == null) {
            mActivity = GetInfoApplication.getCurrentActivity();
			mProgressDialog = ProgressDialog.show(GetInfoApplication.getCurrentActivity(), "", GetInfoApplication.getCurrentActivity().getString(R.string.check_info), true);
			 mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
                        // Resets the answer flag so a yes/no answer from an earlier run does not
                        // count in this one.
                        mYesNoDone = false;
                        // Cleared so a failure before this run's records are inserted rolls back
                        // none of an earlier run's records.
                        mayWillDeleteData = null;
                        // The fixed sleeps below give the meter time to answer each request before
                        // the next one is sent.
                        mMeterService.clearQueue();
                        
                        Thread.sleep(1500);
           				mMeterService.changeToPauseMode();
           				mMeterService.changeToPauseMode();
                        // If the meter is reconnecting the run stops here; the finally block still
                        // closes the dialog and clears the thread.
                        if (mMeterService.detectMeterTryReconnect()) return;
                        setProgressDialogMessage(mActivity.getString(R.string.check_info) + "50%");
                        Thread.sleep(1500);
                        mMeterService.requestSensorData();
                        Thread.sleep(1500);
                        setProgressDialogMessage(mActivity.getString(R.string.check_info) + "100%");
                        mMeterService.requestUserProfile();
                        // The five-second wait is the only time allowed for setUserProfile to
                        // store the meter's profile; a null profile ends the run silently.
                        Thread.sleep(5000);

						if (mUserProfile != null) {
                            if (mUserProfile.getRecordCount() == 0) {
                                showAlertDialog(mActivity.getString(R.string.no_history_can_download));
                            } else {
                                DebugUtil.d(TAG, "History Count = " + mUserProfile.getRecordCount());
                                showYesNoAlertDialog(mActivity.getString(R.string.find_new_data_tip));
                                while (!mYesNoDone) Thread.sleep(500);
                                if (mYesNoResult) {
                                    //set cpu on
                                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.welberel.util.action.set_cpu_on"));
                                    BleCycleComputerHandler.mUpdateProcess = true;
                                    BleCycleComputerHandler.mIsUpdateData = true;
                                    CycleComputerInfoHandler.needKeepMeterOn = true;
                                    // One slot per record on the meter, so the rollback can find
                                    // each inserted header by record index.
                                    mayWillDeleteData = new long[mUserProfile.getRecordCount()];
                                    for (int i = 0; i < mUserProfile.getRecordCount(); i++) {
                                        BleCycleComputerHandler.mUpdateProcess = true;
                                        BleCycleComputerHandler.lastCount = 0;
                                        // Buffers and counters are reset before each header
                                        // request so data left from the previous record is not
                                        // counted.
                                        BleCycleComputerHandler.resetDownloadDataBuffer();
                                        CycleComputerInfoHandler.downloadTimer = 0;
                                        mMeterService.uploadDataHeader(i);
                                        while (mHistoryData==null) {
                                            DebugUtil.d(TAG, "Header Wait...");
                                            Thread.sleep(500);
                                            CycleComputerInfoHandler.downloadTimer++;
                                            if (CycleComputerInfoHandler.downloadTimer==360)
                                                throw new Exception("No data I can't wait.");
                                        }
                                        // A header with the same start time, data size and lap
                                        // size as a stored one is skipped without downloading its
                                        // data.
                                        if (historyDataDao.exists((int) mHistoryData.getStartRidingTime(), mHistoryData.getDataSize(), mHistoryData.getLapSize())) {
                                            DebugUtil.d(TAG, "historyDataDao.exists() = true");
                                            mHistoryData = null;
                                            Thread.sleep(500);
                                            // On the last record a skipped duplicate still asks
                                            // for the profile again before leaving the loop.
                                            if (i==mUserProfile.getRecordCount()-1)
                                            mMeterService.requestUserProfile();
                                            continue;
                                        }
                                        else {
                                            if(mCurrentBike != null) {
                                                mHistoryData.setBikeId(mCurrentBike.getId());
                                                mHistoryData.setBikeName(mCurrentBike.getBikeName());
                                            }
                                            // The header is inserted first so its id can be used
                                            // as the parent id for the sub-data and laps, and kept
                                            // for rollback.
                                            mHistoryData = historyDataDao.insert(mHistoryData);
                                            mayWillDeleteData[i] = mHistoryData.getId();
                                        }
                                        // Integer percent of records done: with 3 records, record
                                        // index 0 gives 33. The last record gives 100 and is
                                        // replaced below.
                                        float percent = ( (i + 1) * 100) / mUserProfile.getRecordCount();
                                        DecimalFormat myFormatter = new DecimalFormat("##");
                                        String output = myFormatter.format(Math.round(percent));


										if (percent == 100) {
											// For the last of several records the shown value is i
											// * 100 / count plus a random part plus 1: with 3
											// records, 66 plus less than 34 plus 1 gives 67 to
											// 100. A single record shows 50.
											if (mUserProfile.getRecordCount() > 1) {
												percent = Math.round(i * 100 / mUserProfile.getRecordCount());
												double a = percent;
												double b = Math.random() * (100 - percent);
												output = String.valueOf((int) (a + b + 1));
											} else
												output = "50";
										}

                                        setProgressDialogMessage(mActivity.getString(R.string.download_history_data_tip) + output + "%");
                                        DebugUtil.d(TAG, "Downloading History Data...(" + (i + 1) + "/" + mUserProfile.getRecordCount() + ")  ");
                                        if (mHistoryData.getDataSize() > 0) {
                                            // Gives the service the parent id under which incoming
                                            // sub-data is stored.
                                            if (mHistoryData.getId() > 0)
                                                mMeterService.setSubDataSuperID(mHistoryData.getId());
                                            DebugUtil.d(TAG, "mHistoryData.getDataSize = " + mHistoryData.getDataSize());
                                            doThreadSleep();
                                            BleCycleComputerHandler.lastCount = 0;
                                            BleCycleComputerHandler.mIsUpdateData = true;
                                            BleCycleComputerHandler.resetDownloadDataBuffer();
                                            // Each data unit is 4 bytes, so offsets sent to
                                            // uploadData below are in units: byte offset / 4.
                                            int receiveDataSize = mHistoryData.getDataSize() * 4; // want to recevice data size (UNit:bytes)
                                            // Example: 4000 units are 16000 bytes and 942 packets,
                                            // which fits one request; 5000 units are 20000 bytes
                                            // and 1177 packets, which is split.
                                            int receiveDataPacketCount = (int) (Math.ceil(receiveDataSize / 17.0)); // 1 packet is 17 Bytes
                                            double count = ((double) receiveDataSize) / needSeparateSize;
                                            // Number of chunks: 20000 / 4216 = 4.74, so 5 chunks.
                                            int times = (int) Math.ceil(count);
                                            DebugUtil.d(TAG, "0602 downloadTimes = " + times);
                                            BleCycleComputerHandler.splitUploadDataPacketAllReceived = false;

                                            // Up to 1000 packets are fetched with one request, and
                                            // the wait ends on checkDownloadDataSuccess alone.
                                            if (receiveDataPacketCount <= 1000) {
                                                DebugUtil.d(TAG, "0602 small than 1000");
                                                CycleComputerInfoHandler.downloadTimer = 0;
                                                BleCycleComputerHandler.checkDownloadDataSuccess = false;
                                                mMeterService.uploadData(i, 0, mHistoryData.getDataSize() * 4, mHistoryData.getDataSize());
                                                while (!BleCycleComputerHandler.checkDownloadDataSuccess) {
                                                    DebugUtil.d(TAG, "Data Wait...");
                                                    Thread.sleep(500);
                                                    CycleComputerInfoHandler.downloadTimer++;
                                                    if (CycleComputerInfoHandler.downloadTimer == 360)
                                                        throw new Exception("No data I can't wait.");
                                                }
                                            } else {
                                                // Runs j from 0 to times inclusive. With 5 chunks, j
                                                // = 0..3 request full chunks at unit offsets 0,
                                                // 1054, 2108, 3162 and j = 4 requests the rest. At j
                                                // = 5 no request is sent and the wait only checks
                                                // the flags left by the last chunk.
                                                for (int j = 0; j <= times; j++) {
                                                    CycleComputerInfoHandler.downloadTimer = 0;
                                                    if (j < times - 1) { // now time not need separate packet
                                                        DebugUtil.d(TAG, "0602 j=" + j);
                                                        BleCycleComputerHandler.checkDownloadDataSuccess = false;
                                                        BleCycleComputerHandler.splitUploadDataPacketAllReceived = false;
                                                        mMeterService.uploadData(i, (int) (needSeparateSize * j) / 4, (int) needSeparateSize, mHistoryData.getDataSize());
                                                        DebugUtil.d(TAG, "RingBuffer download data offset = " + (int) (needSeparateSize * j) + ", Index = " + j);
                                                        // Cumulative packet count expected after this chunk:
                                                        // 248, 496, 744, 992 for j = 0..3.
                                                        BleCycleComputerHandler.msplitUploadDataPacketCount = (j + 1) * needSepareateCount;
                                                    } else if (j == (times - 1)) { // last time need separate packet
                                                        DebugUtil.d(TAG, "0602 j==" + j);
                                                        // The remainder is in bytes. In the 20000-byte
                                                        // example, 4 * 4216 = 16864 bytes are already
                                                        // requested, which leaves 3136. A record of an
                                                        // exact multiple of 4216 bytes ends on a full chunk.
                                                        double rest = count - j;
                                                        rest = rest * needSeparateSize;
                                                        rest = Math.ceil(rest);
                                                        BleCycleComputerHandler.checkDownloadDataSuccess = false;
                                                        BleCycleComputerHandler.splitUploadDataPacketAllReceived = false;
                                                        mMeterService.uploadData(i, (int) (needSeparateSize * j) / 4, (int) rest, mHistoryData.getDataSize());
                                                        DebugUtil.d(TAG, "RingBuffer download data offset = " + (int) (needSeparateSize * j) + ", Index = " + j);
                                                        // Cumulative count for the final chunk: 4 * 248 +
                                                        // ceil(3136 / 17) = 992 + 185 = 1177, the packet
                                                        // total of the whole record.
                                                        BleCycleComputerHandler.msplitUploadDataPacketCount = (j * needSepareateCount) + (int) Math.ceil((rest / 17));
                                                    }
                                                    // A chunk ends when either all its packets arrived
                                                    // or the whole download reported success.
                                                    while (!BleCycleComputerHandler.splitUploadDataPacketAllReceived && !BleCycleComputerHandler.checkDownloadDataSuccess) {
                                                        DebugUtil.d(TAG, "Data Wait...");
                                                        Thread.sleep(500);
                                                        CycleComputerInfoHandler.downloadTimer++;
                                                        if (CycleComputerInfoHandler.downloadTimer == 360)
                                                            throw new Exception("No data I can't wait.");
                                                    }
                                                    if (BleCycleComputerHandler.splitUploadDataPacketAllReceived) {
                                                        BleCycleComputerHandler.splitUploadDataPacketAllReceived = false;
                                                    }
                                                }
                                            }
                                        }

                                        // Laps are fetched only for 1 to 30 laps; other counts
                                        // store no laps.
                                        if (mHistoryData.getLapSize() > 0 && mHistoryData.getLapSize() < 31) {
                                            // Five 300 ms pauses, 1.5 seconds in all, come between
                                            // the sub-data and the lap request.
                                            doThreadSleep();
                                            doThreadSleep();
                                            doThreadSleep();
                                            doThreadSleep();
                                            doThreadSleep();
                                            BleCycleComputerHandler.lastCount = 0;
                                            BleCycleComputerHandler.mIsUpdateData = true;
                                            BleCycleComputerHandler.resetDownloadDataBuffer();
                                            CycleComputerInfoHandler.downloadTimer = 0;
                                            mMeterService.uploadLap(i, mHistoryData.getLapSize());
                                            while (mUploadHistoryLapList == null) {
                                                DebugUtil.d(TAG, "Lap Wait...");
                                                Thread.sleep(500);
                                                CycleComputerInfoHandler.downloadTimer++;
                                                if (CycleComputerInfoHandler.downloadTimer == 360)
                                                    throw new Exception("No data I can't wait.");
                                            }
                                            // Laps are stored only under a real inserted header
                                            // id, each carrying that id as its parent.
                                            if (mHistoryData.getId() > 0) {
                                                if (mUploadHistoryLapList != null) {
                                                    for (HistoryLap lap : mUploadHistoryLapList) {
                                                        lap.setSuperId(mHistoryData.getId());
                                                        historyLapDao.insert(lap);// set history lap super id
                                                    }
                                                }
                                            }
                                        }
                                        // Clears the download flags before the bike update so
                                        // later packets are not taken as record data.
                                        BleCycleComputerHandler.mUpdateProcess = false;
                                        BleCycleComputerHandler.mIsUpdateData = false;
                                        // The bike remembers the last downloaded record's
                                        // distance, riding time and start time.
                                        if (mCurrentBike != null) {
                                            mCurrentBike.setLastDist(mHistoryData.getDist());
                                            mCurrentBike.setLastRidingTime(mHistoryData.getRidingTime());
                                            mCurrentBike.setLastStartRidingTime((int) mHistoryData.getStartRidingTime());
                                            mBikeDao.update(mCurrentBike);
                                        }
                                        // Clearing the header and lists is what lets the next
                                        // record's waits start empty.
                                        mHistoryData = null;
                                        mUploadHistorySubDataList = null;
                                        mUploadHistoryLapList = null;
                                        Thread.sleep(1500);
                                    }
                                    BleCycleComputerHandler.mUpdateProcess = false;
                                    // Meter memory is erased after all records unless the debug
                                    // page's stopClearData switch and the saved stop-clear
                                    // preference are both set.
                                    if (DebugPageActivity.stopClearData) {
                                        if (!SharedPreferencesUtil.getStopClearMeterMemory(mActivity))
                                            mMeterService.requestEraseHistoryData();
                                    } else {
                                        mMeterService.requestEraseHistoryData();
                                    }
                                    // Success is shown only after every record passed or was
                                    // skipped as a duplicate.
                                    showAlertDialog(mActivity.getString(R.string.info_update_success_tip));
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugUtil.d(TAG, "Update data error? " + e.toString());
                        e.printStackTrace();
                        // New DAOs are made for the rollback, backed by the shared activity.
                        HistoryDataDao historyDao = new HistoryDataDao(mActivity);
                        HistorySubDataDao subDataDao = new HistorySubDataDao(mActivity);
                        HistoryLapDao lapDao = new HistoryLapDao(mActivity);
                        // Deletes each header inserted in this run together with its laps and
                        // sub-data; slots still 0 were skipped duplicates or were never reached.
                        if (mayWillDeleteData!=null) {
                        for (int j1 = 0; j1 < mayWillDeleteData.length; j1++) {
                            if (mayWillDeleteData[j1] > 0) {
                                historyDao.delete(mayWillDeleteData[j1]);
                                lapDao.deleteBySuperId(mayWillDeleteData[j1]);
                                subDataDao.deleteBySuperId(mayWillDeleteData[j1]);
                            }
                        }
                    }
                        showAlertDialog(mActivity.getString(R.string.info_update_fail_tip));
                        // Drops any requests still queued in the meter service after a failure.
                        if(mMeterService!=null) mMeterService.clearQueue();
                        closeProgressDialog();
                        stopThread();
                    } finally {
                        //set cpu default
                        needKeepMeterOn = false;
                        // These resets run after success, failure or the reconnect return, so the
                        // next handle call starts with empty fields and default CPU mode.
                        mHistoryData = null;
                        mUploadHistorySubDataList = null;
                        mUploadHistoryLapList = null;
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.welberel.util.action.set_cpu_default"));
                        BleCycleComputerHandler.resetDownloadDataBuffer();
                        // Closing again here covers the success path; the helper ignores a dialog
                        // that is already null.
                        closeProgressDialog();
                        stopThread();
                    }
                }
			});
			mThread.start();
		}
	}

	/**
	 * Fixed 300 ms pause used between requests; an interrupt is printed and the pause ends early.
	 */
	public void doThreadSleep() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Interrupts the worker and clears the field; clearing it is what lets handle start a new run.
	 */
	public void stopThread() {
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	/**
	 * Posts the text to the UI thread, since the worker thread cannot touch the dialog; it is
	 * dropped when there is no activity or dialog.
	 */
	private void setProgressDialogMessage(final String message) {
		if (mActivity == null)
			return;
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDialog != null)
					mProgressDialog.setMessage(message);
			}
		});
	}

	/**
	 * Dismisses and clears the shared dialog on the UI thread; closing twice is harmless because
	 * of the null check.
	 */
	private void closeProgressDialog() {

		if (mActivity == null)
			return;

		mActivity.runOnUiThread(new Runnable() {

			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}

	/**
	 * Shows a message the user must confirm with OK; it cannot be cancelled by back or touching
	 * outside, and the button only closes it.
	 */
	private void showAlertDialog(final String message) {

		if (mActivity == null)
			return;

		mActivity.runOnUiThread(new Runnable() {

			public void run() {
                if ( mActivity == null) mActivity = GetInfoApplication.getCurrentActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(message);
				builder.setPositiveButton(GetInfoApplication.getAppContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

					}
				});
				AlertDialog ad = builder.create();
				ad.setCanceledOnTouchOutside(false);
				ad.setCancelable(false);
				ad.show();
			}
		});
	}

	/**
	 * Shows a yes/no question that cannot be cancelled, so the only way to end the worker's wait
	 * is one of the two buttons.
	 */
	private void showYesNoAlertDialog(final String message) {

		if (mActivity == null)
			return;

		mActivity.runOnUiThread(new Runnable() {

			public void run() {
                if ( mActivity == null) mActivity = GetInfoApplication.getCurrentActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(message);
				builder.setPositiveButton(GetInfoApplication.getAppContext().getString(android.R.string.yes), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// The result is set before the done flag so the polling worker reads the
						// right answer once it sees done.
						mYesNoResult = true;
						mYesNoDone = true;
					}
				}).setNegativeButton(GetInfoApplication.getAppContext().getString(android.R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mYesNoResult = false;
						mYesNoDone = true;
					}
				});

				AlertDialog ad = builder.create();
				ad.setCanceledOnTouchOutside(false);
				ad.setCancelable(false);
				ad.show();
			}
		});
	}
}
