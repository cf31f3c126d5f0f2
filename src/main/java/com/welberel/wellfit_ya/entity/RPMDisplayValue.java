/*
 * Same layout as PowerDisplayValue: an integer value plus an optional PacerEnum, parcelled as two
 * ints. The value is written first and the pacer code second. The Parcel constructor used by
 * CREATOR reads them back in that order.
 */
package com.welberel.wellfit_ya.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RPMDisplayValue implements Parcelable {
    private int value;
    private PacerEnum pacerEnum;

    public RPMDisplayValue() {

    }

    /**
     * Reads the value, then the pacer code. Any code that PacerEnum.get does not know, such as -1,
     * leaves pacerEnum null.
     */
    public RPMDisplayValue(Parcel parcel) {
        value = parcel.readInt();
        pacerEnum = PacerEnum.get(parcel.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(value);
        // Stores the pacer as the code from getValue, which PacerEnum.get maps back. No pacer is
        // stored as -1, which PacerEnum.get maps back to null.
        parcel.writeInt(pacerEnum == null ? -1 : pacerEnum.getValue());
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public PacerEnum getPacerEnum() {
        return pacerEnum;
    }

    public void setPacerEnum(PacerEnum pacerEnum) {
        this.pacerEnum = pacerEnum;
    }


    /**
     * Parcelable contract hook that Android calls to recreate instances and arrays of this class.
     */
    public static final Parcelable.Creator<RPMDisplayValue> CREATOR = new Parcelable.Creator<RPMDisplayValue>(){

        @Override
        public RPMDisplayValue createFromParcel(Parcel parcel) {
            return new RPMDisplayValue(parcel);
        }

        @Override
        public RPMDisplayValue[] newArray(int size) {
            return new RPMDisplayValue[size];
        }
    };
}
