/*
 * Keeps a starting odometer reading in shared preferences and reports when a bike's odometer has
 * moved at least its warranty distance past it. When that happens, the baseline moves to the
 * current odometer so the next check counts from there.
 */
package com.welberel.wellfit_ya.handler;

import android.content.Context;

import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;

import java.util.Date;

public class WarrantyHandler {

    final String TAG="Welberel/WarrantyHandler";
    // Preference key
    final String KEY_START_WARRANTY_DATE="WarrantyHandler.start_warranty_date";
    final String KEY_START_ODOMETER="WarrantyHandler.start_odometer";

    private Context mContext;


    public WarrantyHandler(Context context){
        mContext=context;
    }

    public Date getStartWarrantyDate(){
        // Reads stored milliseconds; with nothing stored the default 0 gives the epoch.
        return new Date(SharedPreferencesUtil.getLong(mContext,KEY_START_WARRANTY_DATE,0));
    }

    public float getStartOdometer() {
        return SharedPreferencesUtil.getFloat(mContext, KEY_START_ODOMETER, 0f);
    }

    public void setStartOdometer(float startOdometer){
        SharedPreferencesUtil.putFloat(mContext, KEY_START_ODOMETER, startOdometer);
    }
    public void setWarranrty(Bike bike){
        setStartOdometer(bike.getOdometer());
    }
    public boolean warranrty(Bike bike){
        DebugUtil.d(TAG,"warranrty");
        // A null bike returns false without touching the stored baseline.
        if(bike==null) {
            return false;
        }
        float startKm=getStartOdometer();
        DebugUtil.d(TAG,"startKm = "+startKm);
        DebugUtil.d(TAG,"bike.getWarrantyKm() = "+bike.getWarrantyKm());
        DebugUtil.d(TAG,"bike.getOdometer() = "+bike.getOdometer());
        // With no stored baseline the start is 0. E.g. start 1000, odometer 1500, warranty 500:
        // 500 ≥ 500, so it returns true and the baseline becomes 1500.
        if(bike.getOdometer()-startKm>=bike.getWarrantyKm()){
            setWarranrty(bike);
            DebugUtil.d(TAG,"km time up");
            return true;
        }
        return false;
    }

}
