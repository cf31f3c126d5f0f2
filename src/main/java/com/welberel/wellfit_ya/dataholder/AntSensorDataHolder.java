/*
 * Persists sensor pairing settings and sensor battery levels in SharedPreferences, and reads them
 * back as SensorData and SensorBatteryData objects. Both setters stamp one shared LastUpdatedTime
 * key, and both getters check isExpired first. Once that stamp is missing or more than a day old,
 * they return a default-constructed object instead of the saved values. Because the stamp is
 * shared, saving battery data also keeps older pairing data readable, and the reverse. Each key is
 * a repeated string literal, so it must match exactly between a setter and its getter.
 */
package com.welberel.wellfit_ya.dataholder;

import android.content.Context;

import com.welberel.wellfit_ya.entity.SensorBatteryData;
import com.welberel.wellfit_ya.entity.SensorData;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;

import java.util.Date;

public class AntSensorDataHolder {
    final String TAG = "Welberel/AntSensorDataHolder";
    private Context mContext;

    public AntSensorDataHolder(Context context) {
        mContext = context;
    }

    /**
     * A null argument returns before any write, so the timestamp is not refreshed either.
     */
    public void setSensorData(SensorData sensorData) {
        if (sensorData == null) return;

        SharedPreferencesUtil.putInt(mContext, "AntCSCSensorId", sensorData.getAntCSCSensorId());
        SharedPreferencesUtil.putInt(mContext, "AntCSCTransType", sensorData.getAntCSCTransType());
        SharedPreferencesUtil.putInt(mContext, "AntHRSensorId", sensorData.getAntHRSensorId());
        SharedPreferencesUtil.putInt(mContext, "AntHRTransType", sensorData.getAntHRTransType());
        SharedPreferencesUtil.putInt(mContext, "AntRPMSensorId", sensorData.getAntRPMSensorId());
        SharedPreferencesUtil.putInt(mContext, "AntRPMTransType", sensorData.getAntRPMTransType());
        SharedPreferencesUtil.putInt(mContext, "AntSpeedSensorId", sensorData.getAntSpeedSensorId());
        SharedPreferencesUtil.putInt(mContext, "AntSpeedTransType", sensorData.getAntSpeedTransType());

        SharedPreferencesUtil.putBoolean(mContext, "AntCSCSensorEnabled", sensorData.isAntCSCSensorEnabled());
        SharedPreferencesUtil.putBoolean(mContext, "AntHRSensorEnabled", sensorData.isAntHRSensorEnabled());
        SharedPreferencesUtil.putBoolean(mContext, "AntRPMSensorEnabled", sensorData.isAntRPMSensorEnabled());
        SharedPreferencesUtil.putBoolean(mContext, "AntSpeedSensorEnabled", sensorData.isAntSpeedSensorEnabled());
        SharedPreferencesUtil.putBoolean(mContext, "BleCSCSensorEnabled", sensorData.isBleCSCSensorEnabled());
        SharedPreferencesUtil.putBoolean(mContext, "BleHRSensorEnabled", sensorData.isBleHRSensorEnabled());
        SharedPreferencesUtil.putBoolean(mContext, "BlePowerSensorEnabled", sensorData.isBlePowerSensorEnabled());

        SharedPreferencesUtil.putString(mContext, "CycleComputerName", sensorData.getCycleComputerName());

        //put last updated time
        SharedPreferencesUtil.putLong(mContext, "LastUpdatedTime", (new Date()).getTime());
    }

    /**
     * Builds a new object on every call. When the data is expired, all fields keep SensorData's
     * constructor defaults. Otherwise, keys never written fall back to 0, false, or a null name.
     */
    public SensorData getSensorData() {
        SensorData sensorData = new SensorData();

        if (isExpired()) {
            return sensorData;
        }

        sensorData.setAntCSCSensorId(SharedPreferencesUtil.getInt(mContext, "AntCSCSensorId", 0));
        sensorData.setAntCSCTransType(SharedPreferencesUtil.getInt(mContext, "AntCSCTransType", 0));
        sensorData.setAntHRSensorId(SharedPreferencesUtil.getInt(mContext, "AntHRSensorId", 0));
        sensorData.setAntHRTransType(SharedPreferencesUtil.getInt(mContext, "AntHRTransType", 0));
        sensorData.setAntRPMSensorId(SharedPreferencesUtil.getInt(mContext, "AntRPMSensorId", 0));
        sensorData.setAntRPMTransType(SharedPreferencesUtil.getInt(mContext, "AntRPMTransType", 0));
        sensorData.setAntSpeedSensorId(SharedPreferencesUtil.getInt(mContext, "AntSpeedSensorId", 0));
        sensorData.setAntSpeedTransType(SharedPreferencesUtil.getInt(mContext, "AntSpeedTransType", 0));

        sensorData.setAntCSCSensorEnabled(SharedPreferencesUtil.getBoolean(mContext, "AntCSCSensorEnabled", false));
        sensorData.setAntHRSensorEnabled(SharedPreferencesUtil.getBoolean(mContext, "AntHRSensorEnabled", false));
        sensorData.setAntRPMSensorEnabled(SharedPreferencesUtil.getBoolean(mContext, "AntRPMSensorEnabled", false));
        sensorData.setAntSpeedSensorEnabled(SharedPreferencesUtil.getBoolean(mContext, "AntSpeedSensorEnabled", false));
        sensorData.setBleCSCSensorEnabled(SharedPreferencesUtil.getBoolean(mContext, "BleCSCSensorEnabled", false));
        sensorData.setBleHRSensorEnabled(SharedPreferencesUtil.getBoolean(mContext, "BleHRSensorEnabled", false));
        sensorData.setBlePowerSensorEnabled(SharedPreferencesUtil.getBoolean(mContext, "BlePowerSensorEnabled", false));

        sensorData.setCycleComputerName(SharedPreferencesUtil.getString(mContext, "CycleComputerName", null));

        return sensorData;
    }

    /**
     * Writes the battery levels of four devices. Like setSensorData, it refreshes LastUpdatedTime,
     * and a null argument writes nothing.
     */
    public void setSensorBatteryData(SensorBatteryData sensorBatteryData) {
        if (sensorBatteryData == null) return;

        SharedPreferencesUtil.putInt(mContext, "CyclecomputerBatteryValue", sensorBatteryData.getCyclecomputerBatteryValue());
        SharedPreferencesUtil.putInt(mContext, "HRBatteryValue", sensorBatteryData.getHRBatteryValue());
        SharedPreferencesUtil.putInt(mContext, "RPMBatteryValue", sensorBatteryData.getRPMBatteryValue());
        SharedPreferencesUtil.putInt(mContext, "SPDBatteryValue", sensorBatteryData.getSPDBatteryValue());

        //put last updated time
        SharedPreferencesUtil.putLong(mContext, "LastUpdatedTime", (new Date()).getTime());
    }

    /**
     * Returns a default-constructed object when expired, otherwise the saved levels, with 0 for
     * any key never written.
     */
    public SensorBatteryData getSensorBatteryData() {
        SensorBatteryData sensorBatteryData = new SensorBatteryData();

        if (isExpired()) {
            return sensorBatteryData;
        }

        sensorBatteryData.setCyclecomputerBatteryValue(SharedPreferencesUtil.getInt(mContext, "CyclecomputerBatteryValue", 0));
        sensorBatteryData.setHRBatteryValue(SharedPreferencesUtil.getInt(mContext, "HRBatteryValue", 0));
        sensorBatteryData.setRPMBatteryValue(SharedPreferencesUtil.getInt(mContext, "RPMBatteryValue", 0));
        sensorBatteryData.setSPDBatteryValue(SharedPreferencesUtil.getInt(mContext, "SPDBatteryValue", 0));
        return sensorBatteryData;
    }

    private boolean isExpired() {
        // A missing stamp reads as the default 0, which is treated as expired. Otherwise the age
        // in milliseconds is compared against one day.
        Date lastUpdatedTime = new Date(SharedPreferencesUtil.getLong(mContext, "LastUpdatedTime", 0));

        if (lastUpdatedTime.getTime() == 0) {
            DebugUtil.d("InformationFragment", "expired -- 0");
            return true;
        }

        long diff = (new Date()).getTime() - lastUpdatedTime.getTime();
        // 60*60*24*1000 = 86,400,000 ms, which fits in an int. A diff of 86,400,001 ms is expired,
        // while exactly 86,400,000 ms still counts as fresh.
        int dayInMillSec = 60 * 60 * 24 * 1000;

        // A negative diff, such as after the device clock moves back past the stamp, is never
        // greater than a day, so that data stays valid.
        if (diff > dayInMillSec) {
            DebugUtil.d("InformationFragment", "expired -- 1");
            return true;
        }

        return false;
    }
}
