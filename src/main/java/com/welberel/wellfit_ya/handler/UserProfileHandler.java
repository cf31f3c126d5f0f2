/*
 * Builds a UserProfile from the stored user settings and the preferred bike's record. Fixed
 * defaults are used for the bike-based fields when no bike is found for the stored id.
 */
package com.welberel.wellfit_ya.handler;

import android.content.Context;

import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.HeartRateRange;
import com.welberel.wellfit_ya.entity.Time;
import com.welberel.wellfit_ya.entity.TotalRidingTime;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;

public class UserProfileHandler {

    public static UserProfile getUserProfileFromLocal(Context context) {
        UserProfile userProfile = new UserProfile();
        UserProfileSettingDataHolder userProfileSettingDataHolder = new UserProfileSettingDataHolder(context);
        userProfile.setAge(userProfileSettingDataHolder.getAge());
        userProfile.setUnit(userProfileSettingDataHolder.getUnit());
        userProfile.setGender(userProfileSettingDataHolder.getGender());
        userProfile.setGPSEnable(userProfileSettingDataHolder.getGPSSpeedEnable());
        userProfile.setHeight(userProfileSettingDataHolder.getHeight());
        userProfile.setWeight(userProfileSettingDataHolder.getWeight());

        BikeDao bikeDao = new BikeDao(context);
        // The preferred bike id comes from shared preferences, falling back to 1 when none is
        // stored.
        long bikeId = SharedPreferencesUtil
                .getLong(context, "preferred.bike.id", 1);
        Bike bike = bikeDao.get(bikeId);

        // With no bike record, the profile gets a heart-rate target range of 100–120, an RPM limit
        // of 100, a wheel diameter of 2155 and zero totals.
        if (bike == null) {
            userProfile.setHeartRateRange(new HeartRateRange(100, 120));
            userProfile.setOdometer(0);
            userProfile.setRPMLimit(100);
            userProfile.setTotalKcal(0);
            userProfile.setTotalPedalRevolution(0);
            userProfile.setWheelDiameter(2155);
        } else {
            userProfile.setHeartRateRange(
                    new HeartRateRange(
                            bike.getHrTargetZoneMin(),
                            bike.getHrTargetZoneMax()
                    )
            );
            userProfile.setOdometer(bike.getOdometer());
            userProfile.setRPMLimit(bike.getRpmLimit());
            userProfile.setTotalKcal(bike.getTotalCalorie());
            userProfile.setTotalPedalRevolution(bike.getTotalPedalRevolution());
            userProfile.setWheelDiameter(bike.getWheelSize());
        }

        // Riding time and time are fresh objects; they are not loaded from storage here.
        userProfile.setTotalRidingTime(new TotalRidingTime());
        userProfile.setTime(new Time());

        return userProfile;
    }
}
