/*
 * Gathers one ride sample at a time through the setters and, on each handle call, writes it into
 * the HistoryLap for the given lap index, creating that lap on first sight. The calculators are
 * fed the current readings on every handle call, and their results are stored on the lap.
 * resetForLapChange clears them and snapshots the calorie, distance and riding-time totals, so
 * those lap figures are differences from the lap's start. The setters only store values, so they
 * must be called before handle for a sample to count. handle returns the whole lap list, not just
 * the touched lap.
 */
package com.welberel.wellfit_ya.handler;

import com.welberel.wellfit_ya.calculator.AvgAssistCalculator;
import com.welberel.wellfit_ya.calculator.AvgBPMCalculator;
import com.welberel.wellfit_ya.calculator.AvgPOWERCalculator;
import com.welberel.wellfit_ya.calculator.AvgRPMCalculator;
import com.welberel.wellfit_ya.calculator.AvgSpeedCalculator2;
import com.welberel.wellfit_ya.calculator.MaxBPMCalculator;
import com.welberel.wellfit_ya.calculator.MaxPOWERCalculator;
import com.welberel.wellfit_ya.calculator.MaxRPMCalculator;
import com.welberel.wellfit_ya.calculator.MaxSpeedCalculator;
import com.welberel.wellfit_ya.calculator.TimeInTargetZoneCalculator;
import com.welberel.wellfit_ya.calculator.TimeOutTargetZoneCalculator;
import com.welberel.wellfit_ya.entity.HeartRateRange;
import com.welberel.wellfit_ya.entity.HistoryLap;
import com.welberel.wellfit_ya.util.DateUtil;
import com.welberel.wellfit_ya.util.DebugUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryLapHandler {

    final String TAG = "Welberel/HistoryLapHandler";
    private AvgAssistCalculator mAvgAssistCalculator;
    private AvgBPMCalculator mAvgBPMCalculator;
    private AvgPOWERCalculator mAvgPOWERCalculator;
    private AvgRPMCalculator mAvgRPMCalculator;
    private AvgSpeedCalculator2 mAvgSpeedCalculator;
    private int mBPM;
    private double mCalorie;
    private double mDistance;
    private HeartRateRange mHeartRateRange;
    /**
     * reset swaps in a new list instead of clearing this one, so a list returned by an earlier
     * handle call keeps the old laps.
     */
    public List<HistoryLap> mHistoryLapList;
    private MaxBPMCalculator mMaxBPMCalculator;
    private MaxPOWERCalculator mMaxPOWERCalculator;
    private MaxRPMCalculator mMaxRPMCalculator;
    private MaxSpeedCalculator mMaxSpeedCalculator;
    private TimeInTargetZoneCalculator mTimeInTargetZoneCalculator;
    private TimeOutTargetZoneCalculator mTimeOutTargetZoneCalculator;
    private int mPedalRevolution;
    private int mPower;
    private int mRPM;
    private int mRidingTime;
    private double mSpeed;

    /**
     * The battery fields track use within the current lap: firstCurrentBattery holds 0 until the
     * first reading is captured, and batteryConsum is that reading minus the latest one.
     */
    private int assistIndicator;
    private int firstCurrentBattery;
    private int currentBattery;
    private int batteryConsum;

    /**
     * Cumulative totals at the moment the current lap began; handle subtracts them to get per-lap
     * calorie, distance and riding time.
     */
    private double mLapStartCalorie;
    private double mLapStartDistance;
    private int mLapStartRidingTime;

    /**
     * Time of the previous handle call in this lap, or null when none has run yet; the target-zone
     * calculators need it.
     */
    private Date mLastDate;
    private long mPauseTime;

    public HistoryLapHandler() {
        mHistoryLapList = new ArrayList<>();
        mAvgSpeedCalculator = new AvgSpeedCalculator2();
        mAvgBPMCalculator = new AvgBPMCalculator();
        mAvgRPMCalculator = new AvgRPMCalculator();
        mAvgPOWERCalculator = new AvgPOWERCalculator();
        mMaxPOWERCalculator = new MaxPOWERCalculator();
        mMaxSpeedCalculator = new MaxSpeedCalculator();
        mMaxRPMCalculator = new MaxRPMCalculator();
        mMaxBPMCalculator = new MaxBPMCalculator();
        mTimeInTargetZoneCalculator = new TimeInTargetZoneCalculator();
        mTimeOutTargetZoneCalculator = new TimeOutTargetZoneCalculator();

        mAvgAssistCalculator = new AvgAssistCalculator();
    }

    /**
     * Clears the readings, the lap list and the lap baselines for a new ride. The zone calculators
     * are not reset here, but the list is now empty, so the next handle call creates a lap for any
     * index and runs resetForLapChange, which resets them.
     */
    public void reset() {
        mPower = 0;
        mBPM = 0;
        mRPM = 0;
        mSpeed = 0;
        mRidingTime = 0;
        mDistance = 0;
        mCalorie = 0;
        mPedalRevolution = 0;
        mHistoryLapList = new ArrayList<>();
        mAvgSpeedCalculator.reset();
        mAvgBPMCalculator.reset();
        mAvgRPMCalculator.reset();
        mMaxSpeedCalculator.reset();
        mMaxRPMCalculator.reset();
        mMaxBPMCalculator.reset();
        mAvgPOWERCalculator.reset();
        mMaxPOWERCalculator.reset();

        mLapStartCalorie = 0;
        mLapStartDistance = 0;
        mLapStartRidingTime = 0;
        mLastDate = null;
        mPauseTime = 0;

        assistIndicator = 0;
        firstCurrentBattery = 0;
        currentBattery = 0;
        batteryConsum = 0;
        mAvgAssistCalculator.reset();
    }

    public List<HistoryLap> handle(int pIndex) {

        HistoryLap historyLap = null;
        // 找到對應的HistoryLap，若找不到則產生之
        for (HistoryLap history : mHistoryLapList) {
            // Linear search by index; if two laps shared an index, the first one would be updated.
            if (history.getIndex() == pIndex) {
                historyLap = history;
                break;
            }
        }

        if (historyLap == null) {
            historyLap = new HistoryLap();
            historyLap.setIndex(pIndex);
            // The lap's start time is set only when the lap is created; later calls for the same
            // index keep it.
            historyLap.setTime((int) DateUtil.toTotalSeconds(new Date()));
            mHistoryLapList.add(historyLap);

            // Runs after the lap is added and before anything is recorded, so this sample is the
            // new lap's first. Its baselines equal the current totals, so its first record shows 0
            // calorie, distance and riding time.
            resetForLapChange();
        }

        // 紀錄資料至HistroyLap
        historyLap.setAvgHR(mAvgBPMCalculator.calculate(mBPM));
        historyLap.setMaxHR(mMaxBPMCalculator.calculate(mBPM));
        historyLap.setAvgRPM(mAvgRPMCalculator.calculate(mRPM));
        historyLap.setMaxRPM(mMaxRPMCalculator.calculate(mRPM));
        historyLap.setAvgPower(mAvgPOWERCalculator.calculate(mPower));
        historyLap.setMaxPower(mMaxPOWERCalculator.calculate(mPower));
        // Speed is stored as an int in tenths and truncated, e.g. a result of 23.47 becomes 234.
        historyLap.setAvgSpeed((int) (mAvgSpeedCalculator.calculate(mSpeed) * 10));
        historyLap.setMaxSpeed((int) (mMaxSpeedCalculator.calculate(mSpeed) * 10));
        // Calorie and distance are stored in hundredths of the per-lap difference and truncated,
        // e.g. a total of 12.345 with a lap start of 10.0 gives 1234.5 − 1000 = 234.5, stored as
        // 234.
        historyLap.setCalory((int) ((mCalorie * 100) - (mLapStartCalorie * 100)));
        historyLap.setDistance((int) ((mDistance * 100) - (mLapStartDistance * 100)));
        historyLap.setRidingTime(mRidingTime - mLapStartRidingTime);
        // Pedal revolution is stored as set, with no baseline subtracted; resetForLapChange zeroes
        // it at each lap change.
        historyLap.setPedalRevolution(mPedalRevolution);

        historyLap.setAvgAssist(mAvgAssistCalculator.calculate(assistIndicator));
        // The first call in a lap captures the starting battery and leaves consumption at 0; later
        // calls subtract, e.g. start 80 and now 74 gives 6. If the reading is still 0, capture is
        // retried on the next call.
        if (firstCurrentBattery == 0) {
            firstCurrentBattery = currentBattery;
        } else {
            batteryConsum = firstCurrentBattery - currentBattery;
        }
        historyLap.setBatteryConsum(batteryConsum);

        // On the lap's first call there is no previous time, so the target-zone values are not set
        // on that call.
        if (mLastDate != null) {
            historyLap.setTimeInTargetZone(mTimeInTargetZoneCalculator.calculate(mHeartRateRange,
                    mBPM, mLastDate));
            historyLap.setTimeOutTargetZone(mTimeOutTargetZoneCalculator.calculate(mHeartRateRange,
                    mBPM, mLastDate));
        }
        historyLap.setPauseTime(mPauseTime);
        // Stamped after recording so the next call can measure the time since this sample.
        mLastDate = new Date();

        return mHistoryLapList;
    }

    /**
     * Snapshots the running totals as the new lap's baseline. It also zeroes pause time, pedal
     * revolution and battery, so these count only if set again after the lap change. The assist
     * level set for this sample is kept, as it is this lap's first reading.
     */
    public void resetForLapChange() {
        mAvgSpeedCalculator.reset();
        mAvgBPMCalculator.reset();
        mAvgRPMCalculator.reset();
        mMaxSpeedCalculator.reset();
        mMaxRPMCalculator.reset();
        mMaxBPMCalculator.reset();
        mAvgPOWERCalculator.reset();
        mMaxPOWERCalculator.reset();
        mTimeInTargetZoneCalculator.reset();
        mTimeOutTargetZoneCalculator.reset();
        mLapStartCalorie = mCalorie;
        mLapStartDistance = mDistance;
        mLapStartRidingTime = mRidingTime;
        DebugUtil.d(TAG, "Lap time-lapstarttime:" + mLapStartRidingTime);

        // Clearing the last time keeps the first sample of the new lap from measuring time across
        // the lap boundary.
        mLastDate = null;
        mPauseTime = 0;
        mPedalRevolution = 0;

        firstCurrentBattery = 0;
        currentBattery = 0;
        batteryConsum = 0;
        mAvgAssistCalculator.reset();
    }

    public void setHeartRateRange(final HeartRateRange pHeartRateRange) {
        mHeartRateRange = pHeartRateRange;
    }

    public void setRPM(int rpm) {
        mRPM = rpm;
    }

    public void setBPM(int bpm) {
        mBPM = bpm;
    }

    public void setSpeed(double speed) {
        mSpeed = speed;
    }

    public void setPower(int power) {
        mPower = power;
    }

    public void setAssistIndicator(int assist) {
        assistIndicator = assist;
    }

    public void setCurrentBattery(int currentBattery) {
        this.currentBattery = currentBattery;
    }

    public void setRidingTime(int time) {
        mRidingTime = time;
        DebugUtil.d(TAG, "Lap time-ridingtime:" + mRidingTime);
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public void setCalorie(double calorie) {
        mCalorie = calorie;
    }

    public void setPauseTime(final long pPauseTime) {
        mPauseTime = pPauseTime;
    }

    public void setPedalRevolution(int pedalRevolution) {
        mPedalRevolution = pedalRevolution;
    }
}
