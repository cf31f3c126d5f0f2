/*
 * Saves the preferred bike to the database and refreshes its warranty through WarrantyHandler. It
 * then records the bike's id in SharedPreferences, so getPreferredBike can load the bike back
 * through BikeDao.
 */
package com.welberel.wellfit_ya.dataholder;

import android.content.Context;

import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.handler.WarrantyHandler;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;

public class CycleSettingDataHolder {

    public static final String KEY_PREFERRED_BIKE_ID = "preferred.bike.id";

    final String TAG = "Welberel/CycleSettingDataHolder";
    private Context mContext;

    public CycleSettingDataHolder(Context context) {
        mContext = context;
    }

    /**
     * An id above 0 means the bike already has a row, so it is updated; otherwise it is inserted.
     * The id is read for the preference only after saving, so any id the insert sets on the bike
     * is the one stored.
     */
    public void setPreferredBike(Bike bike) {
        if (bike == null) {
            return;
        }

        if (bike.getId() > 0) {
            new BikeDao(mContext).update(bike);
        } else {
            new BikeDao(mContext).insert(bike);
        }

        WarrantyHandler warrantyHandler = new WarrantyHandler(mContext);

        warrantyHandler.setWarranrty(bike);

        SharedPreferencesUtil.putLong(mContext, KEY_PREFERRED_BIKE_ID, bike.getId());
    }

    public Bike getPreferredBike() {
        // -1 marks that no preferred bike is set. In that case null is returned without touching
        // the database.
        long id = SharedPreferencesUtil.getLong(mContext, KEY_PREFERRED_BIKE_ID, -1);

        if (id == -1) {
            return null;    //not set
        } else {
            DebugUtil.d(TAG, "TestA3 Bike ID = " + id);
            return new BikeDao(mContext).get(id);
        }
    }

    public long getPreferredBikeId() {
        return SharedPreferencesUtil.getLong(mContext, KEY_PREFERRED_BIKE_ID, -1);
    }
}
