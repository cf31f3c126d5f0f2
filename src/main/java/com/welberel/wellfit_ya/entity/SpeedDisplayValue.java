/*
 * Carries a speed reading and its PacerEnum between Android components through a Parcel.
 * writeToParcel writes the double, then the pacer's int code. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.welberel.wellfit_ya.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedDisplayValue implements Parcelable{
	private double value;
	private PacerEnum pacerEnum;
	
	public SpeedDisplayValue(){}
	/**
	 * Reads in the order writeToParcel wrote; swapping the two reads would misread the bytes.
	 */
	public SpeedDisplayValue(Parcel source) {
		value = source.readDouble();
		pacerEnum = PacerEnum.get(source.readInt());
	}
	public static final Parcelable.Creator<SpeedDisplayValue> CREATOR = new Parcelable.Creator<SpeedDisplayValue>() {

		@Override
		public SpeedDisplayValue[] newArray(int size) {
			return new SpeedDisplayValue[size];
		}

		@Override
		public SpeedDisplayValue createFromParcel(Parcel source) {
			return new SpeedDisplayValue(source);
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeDouble(value);
		// No pacer is stored as -1, which PacerEnum.get maps back to null.
		parcel.writeInt(pacerEnum == null ? -1 : pacerEnum.getValue());
	}
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
	public PacerEnum getPacerEnum() {
		return pacerEnum;
	}
	public void setPacerEnum(PacerEnum pacerEnum) {
		this.pacerEnum = pacerEnum;
	}
	
}
