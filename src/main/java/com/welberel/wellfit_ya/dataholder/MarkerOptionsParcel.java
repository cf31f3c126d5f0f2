/*
 * Wraps an array of MarkerOptions so it can travel through a Parcel, for example inside an Intent
 * or Bundle. The array starts with 30 null slots. writeTypedArray records the length and which
 * slots are null, so createTypedArray in the parceling constructor rebuilds an array of the same
 * length with the nulls kept.
 */
package com.welberel.wellfit_ya.dataholder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerOptionsParcel implements Parcelable {
    public MarkerOptionsParcel(){}
    protected MarkerOptionsParcel(Parcel in) {
        markerOptions=in.createTypedArray(MarkerOptions.CREATOR);
    }

    public MarkerOptions markerOptions[] = new MarkerOptions[30];


    public static final Creator<MarkerOptionsParcel> CREATOR = new Creator<MarkerOptionsParcel>() {
        @Override
        public MarkerOptionsParcel createFromParcel(Parcel in) {
            return new MarkerOptionsParcel(in);
        }

        @Override
        public MarkerOptionsParcel[] newArray(int size) {
            return new MarkerOptionsParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(markerOptions,flags);
    }
    /**
     * Replaces the array rather than emptying it, so any caller still holding the old array keeps
     * its markers.
     */
    public synchronized void clearMarkerOptions(){
        markerOptions=new MarkerOptions[30];
    }
}
