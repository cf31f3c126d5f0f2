/*
 * A mutable holder with a getter and setter for each field and no other logic; checked starts
 * false and address, name and UUIDs start null.
 */
package com.welberel.wellfit_ya.entity;

import android.os.ParcelUuid;

import java.util.List;

/**
 * One device row of the BLE scan list.
 */
public class BleListItem {

    private String address;
    private String name;
    private List<ParcelUuid> parcelUuids;
    private boolean checked;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null when the advertisement carried no service UUID.
     */
    public List<ParcelUuid> getParcelUuids() {
        return parcelUuids;
    }

    public void setParcelUuids(List<ParcelUuid> parcelUuids) {
        // The list is stored as given, not copied, so later changes to the caller's list show
        // through the getter.
        this.parcelUuids = parcelUuids;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
