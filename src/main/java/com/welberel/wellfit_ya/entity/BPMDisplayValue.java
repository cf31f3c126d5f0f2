/*
 * Pairs an integer display value with an optional PacerEnum and passes the pair through a Parcel.
 * writeToParcel emits the value first and the pacer code second, and the Parcel constructor reads
 * them back in that same order.
 */
package com.welberel.wellfit_ya.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BPMDisplayValue implements Parcelable {
    /**
     * Starts at 0 and pacerEnum starts null when the empty constructor is used.
     */
    private int value;
    private PacerEnum pacerEnum;

    public BPMDisplayValue() {

    }

    public BPMDisplayValue(Parcel in) {
        this.value = in.readInt();
        // Must read the int that writeToParcel writes second; reading the two ints out of order
        // would swap the value and the pacer code.
        this.pacerEnum = PacerEnum.get(in.readInt());
    }

    public static final Creator<BPMDisplayValue> CREATOR = new Creator<BPMDisplayValue>() {
        @Override
        public BPMDisplayValue createFromParcel(Parcel in) {
            return new BPMDisplayValue(in);
        }

        @Override
        public BPMDisplayValue[] newArray(int size) {
            return new BPMDisplayValue[size];
        }
    };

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
        // No pacer is stored as -1, which PacerEnum.get maps back to null.
        dest.writeInt(this.pacerEnum == null ? -1 : this.pacerEnum.getValue());
    }
}
