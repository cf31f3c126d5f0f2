/*
 * Reads and writes the user's profile preferences (unit, gender, birthday, height, weight, a saved
 * flag and a GPS speed flag) and merges them with per-bike values into a UserProfile. Each getter
 * supplies a default when its preference is absent: true for unit and gender, a birthday twenty
 * years before today, 170 for height and 70 for weight. Age is derived on each call from the
 * birthday string in yyyy/MM/dd form. The GPS flag is written under KEY_GPS_SPEED_ENABLE with the
 * instance context but read through a separate helper using the application context.
 */
package com.welberel.wellfit_ya.dataholder;

import android.content.Context;

import com.welberel.wellfit_ya.GetInfoApplication;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.Gender;
import com.welberel.wellfit_ya.entity.HeartRateRange;
import com.welberel.wellfit_ya.entity.Time;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.util.DateUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserProfileSettingDataHolder {
    /**
     * Tag for the DebugUtil log line in getUserProfile.
     */
    final String TAG = "Welberel/UserProfileModel";

    final String KEY_UNIT = "unit";
    final String KEY_GENDER = "gender";
    final String KEY_BIRTHDAY = "birthday";
    final String KEY_HEIGHT = "height";
    final String KEY_WEIGHT = "weight";
    final String KEY_SAVED = "saved";

    /**
     * Public so other code can use the same key that setGPS writes.
     */
    public final static String KEY_GPS_SPEED_ENABLE = "gpsSpeed";

    private Context mContext;

    public UserProfileSettingDataHolder(Context context) {
        mContext = context;
    }

    /**
     * Returns null when there is no bike. The heart rate zone, odometer, RPM limit, calorie and
     * pedal totals and wheel size come from the bike. The rest comes from preferences, plus a
     * freshly created Time.
     */
    public UserProfile getUserProfile(Bike bike) {
        if (bike == null) {
            return null;
        }

        UserProfile currUserProfile = new UserProfile();

        currUserProfile.setAge(getAge());
        currUserProfile.setGender(getGender());
        currUserProfile.setGPSEnable(getGPSSpeedEnable());
        currUserProfile.setHeartRateRange(new HeartRateRange(bike.getHrTargetZoneMin(), bike.getHrTargetZoneMax()));
        currUserProfile.setHeight(getHeight());
        currUserProfile.setWeight(getWeight());
        currUserProfile.setOdometer(bike.getOdometer());
        currUserProfile.setRPMLimit(bike.getRpmLimit());
        currUserProfile.setTime(new Time());
        // TotalKcal=Calorie
        currUserProfile.setTotalKcal(bike.getTotalCalorie());
        currUserProfile.setTotalPedalRevolution(bike.getTotalPedalRevolution());
        currUserProfile.setUnit(getUnit());
        currUserProfile.setWheelDiameter(bike.getWheelSize());

        DebugUtil.d(TAG, "TestA3 bike data from sqlite odo = " + bike.getOdometer() +
                ", TPR = " + bike.getTotalPedalRevolution() + ", TC = " +
                bike.getTotalCalorie());

        return currUserProfile;
    }

    /**
     * The stored boolean is mapped to a Unit by Unit.get; an absent value reads as true.
     */
    public Unit getUnit() {
        return Unit.get(SharedPreferencesUtil.getBoolean(mContext, KEY_UNIT, true));
    }

    public boolean getGPSSpeedEnable() {
        return SharedPreferencesUtil.getGPSEnableBoolean(GetInfoApplication.getAppContext());
    }

    public Gender getGender() {
        return Gender.get(SharedPreferencesUtil.getBoolean(mContext, KEY_GENDER, true));
    }

    /**
     * The default is computed on every call: today's month and day with the year minus 20,
     * formatted yyyy/MM/dd so that getAge can parse it.
     */
    public String getBirthday() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - 20;
        calendar.set(year, calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        String defaultBirthday = format.format(calendar.getTime());
        return SharedPreferencesUtil.getString(mContext, KEY_BIRTHDAY, defaultBirthday);
    }

    /**
     * The fallback of 20 matches the default birthday, which itself yields 20, because the same
     * month and day do not trigger the decrement.
     */
    public int getAge() {
        try {
            return getAge(getBirthday());
        } catch (ParseException e) {
            e.printStackTrace();
            return 20;
        }
    }

    public float getHeight() {
        return SharedPreferencesUtil.getFloat(mContext, KEY_HEIGHT, 170);
    }

    public float getWeight() {
        return SharedPreferencesUtil.getFloat(mContext, KEY_WEIGHT, 70);
    }

    /**
     * A null unit is ignored and the stored value stays as it was.
     */
    public void setUnit(Unit unit) {
        if (unit != null) {
            SharedPreferencesUtil.putBoolean(mContext, KEY_UNIT, unit.toValue());
        }
    }

    public void setGPS(boolean enable) {
        SharedPreferencesUtil.putBoolean(mContext, KEY_GPS_SPEED_ENABLE, enable);
    }

    public void setGender(Gender gender) {
        if (gender != null) {
            SharedPreferencesUtil.putBoolean(mContext, KEY_GENDER, gender.toValue());
        }
    }

    /**
     * Stored as given, with no format check. If getAge later hits a ParseException on it, getAge
     * returns 20.
     */
    public void setBirthday(String birthday) {
        SharedPreferencesUtil.putString(mContext, KEY_BIRTHDAY, birthday);
    }

    public void setHeight(float height) {
        SharedPreferencesUtil.putFloat(mContext, KEY_HEIGHT, height);
    }

    public void setWeight(float weight) {
        SharedPreferencesUtil.putFloat(mContext, KEY_WEIGHT, weight);
    }

    public void setSaved(boolean saved) {
        SharedPreferencesUtil.putBoolean(mContext, KEY_SAVED, saved);
    }

    /**
     * False until setSaved(true) has been called.
     */
    public boolean isSaved() {
        return SharedPreferencesUtil.getBoolean(mContext, KEY_SAVED, false);
    }

    /**
     * @param sBirthDay the birthday with format "yyyy/MM/dd"
     * @return the age of the user
     * @throws ParseException
     */
    private int getAge(String sBirthDay) throws ParseException {
        final String DATE_FORMAT = "yyyy/MM/dd";
        Date birthDay = DateUtil.toDate(sBirthDay, DATE_FORMAT);
        Calendar dateOfBirth = Calendar.getInstance();
        dateOfBirth.setTime(birthDay);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
        // && binds tighter than ||, so this reads as "earlier month, or same month and earlier
        // day", which means the birthday has not yet come this year.
        if ((today.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH))
                || (today.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH))
                && (today.get(Calendar.DAY_OF_MONTH) < dateOfBirth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
