/*
 * Holds connected or not connected flags for the speed, RPM, CSC and HR sensors and carries them
 * between Android components as a Parcelable. A state can be built empty with all flags false,
 * decoded from a status byte, or rebuilt from a Parcel. The Parcel constructor and writeToParcel
 * must keep the same field order, one byte per flag, because the reader matches bytes by position
 * only.
 */
package com.welberel.wellfit_ya.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.welberel.wellfit_ya.util.ByteUtil;

public class AntSensorState implements Parcelable {

    private boolean speedConnected;
    private boolean RPMConnected;
    private boolean CSCConnected;
    private boolean HRConnected;

    public AntSensorState() {

    }

    /**
     * Reads the four flags in the order writeToParcel writes them; any nonzero byte counts as
     * true, not just 1.
     */
    public AntSensorState(Parcel in) {
        this.speedConnected = in.readByte() != 0;
        this.RPMConnected = in.readByte() != 0;
        this.CSCConnected = in.readByte() != 0;
        this.HRConnected = in.readByte() != 0;
    }

    /**
     * The Parcelable contract needs this static CREATOR so the platform can rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Creator<AntSensorState> CREATOR = new Creator<AntSensorState>() {
        @Override
        public AntSensorState createFromParcel(Parcel in) {
            return new AntSensorState(in);
        }

        @Override
        public AntSensorState[] newArray(int size) {
            return new AntSensorState[size];
        }
    };

    /**
     * Each flag comes from one position of startByte, as tested by ByteUtil.isSet: position 0 is
     * speed, 1 is RPM, 2 is CSC and 3 is HR, and higher positions are ignored. For example, if
     * only positions 0 and 3 test as set, speed and HR come out connected and the other two flags
     * come out false.
     */
    public AntSensorState(byte startByte) {
        if (ByteUtil.isSet(startByte, 0)) {
            speedConnected = true;
        } else {
            speedConnected = false;
        }
        if (ByteUtil.isSet(startByte, 1)) {
            RPMConnected = true;
        } else {
            RPMConnected = false;
        }
        if (ByteUtil.isSet(startByte, 2)) {
            CSCConnected = true;
        } else {
            CSCConnected = false;
        }
        if (ByteUtil.isSet(startByte, 3)) {
            HRConnected = true;
        } else {
            HRConnected = false;
        }
    }

    public boolean isSpeedConnected() {
        return speedConnected;
    }

    public void setSpeedConnected(boolean speedConnected) {
        this.speedConnected = speedConnected;
    }

    public boolean isRPMConnected() {
        return RPMConnected;
    }

    public void setRPMConnected(boolean RPMConnected) {
        this.RPMConnected = RPMConnected;
    }

    public boolean isCSCConnected() {
        return CSCConnected;
    }

    public void setCSCConnected(boolean CSCConnected) {
        this.CSCConnected = CSCConnected;
    }

    public boolean isHRConnected() {
        return HRConnected;
    }

    public void setHRConnected(boolean HRConnected) {
        this.HRConnected = HRConnected;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ANT Status : ");
        builder.append("speedConnected = " + speedConnected);
        builder.append(", RPMConnected = " + RPMConnected);
        builder.append(", CSCConnected = " + CSCConnected);
        builder.append(", HRConnected = " + HRConnected);
        return builder.toString();
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes one byte, 1 or 0. Changing this order without changing the Parcel
        // constructor would swap flags on the receiving side.
        dest.writeByte((byte) (this.speedConnected ? 1 : 0));
        dest.writeByte((byte) (this.RPMConnected ? 1 : 0));
        dest.writeByte((byte) (this.CSCConnected ? 1 : 0));
        dest.writeByte((byte) (this.HRConnected ? 1 : 0));
    }
}
