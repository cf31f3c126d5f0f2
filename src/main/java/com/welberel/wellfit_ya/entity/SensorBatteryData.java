/*
 * Holds the last battery readings for four devices: the cycle computer and the SPD, RPM and HR
 * sensors. Values arrive either through the setters or all at once from a Parcel.
 */
package com.welberel.wellfit_ya.entity;

import android.os.Parcel;

import com.welberel.wellfit_ya.util.DebugUtil;

public class SensorBatteryData {

    private int CyclecomputerBatteryValue;
    private int SPDBatteryValue;
    private int RPMBatteryValue;
    private int HRBatteryValue;
    
    public SensorBatteryData() {
        
    }
    
    /**
     * Reads the battery values from a parcel
     * @param in
     */
    public SensorBatteryData(Parcel in) {
        // The four ints are read back to back in field declaration order, so the writer must write
        // them in exactly this order, or values shift onto the wrong sensor.
        CyclecomputerBatteryValue = in.readInt();
        SPDBatteryValue = in.readInt();
        RPMBatteryValue = in.readInt();
        HRBatteryValue = in.readInt();
    }

    public int getCyclecomputerBatteryValue() {
        return CyclecomputerBatteryValue;
    }

    public void setCyclecomputerBatteryValue(int cyclecomputerBatteryValue) {
        // Only this setter logs; the value is logged before it is stored, so the log shows every
        // incoming reading, repeats included.
        DebugUtil.d("Check Battery", "Check POWER CIRCLE is YMC Battery RSOC? "+cyclecomputerBatteryValue);
        this.CyclecomputerBatteryValue = cyclecomputerBatteryValue;
    }

    public int getSPDBatteryValue() {
        return SPDBatteryValue;
    }

    public void setSPDBatteryValue(int SPDBatteryValue) {
        this.SPDBatteryValue = SPDBatteryValue;
    }

    public int getRPMBatteryValue() {
        return RPMBatteryValue;
    }

    public void setRPMBatteryValue(int RPMBatteryValue) {
        this.RPMBatteryValue = RPMBatteryValue;
    }

    public int getHRBatteryValue() {
        return HRBatteryValue;
    }

    public void setHRBatteryValue(int HRBatteryValue) {
        this.HRBatteryValue = HRBatteryValue;
    }

    @Override
    public String toString() {
        // Prints all four readings in one line for logging.
        return "BLE Battery : CyclecomputerBatteryValue = " + CyclecomputerBatteryValue + ", SPDBatteryValue = " + SPDBatteryValue + ", RPMBatteryValue = " + RPMBatteryValue + ", HRBatteryValue = " + HRBatteryValue;
    }
    
    
}
