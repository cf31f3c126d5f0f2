/*
 * Stores skin setting items as preferences keyed by each enum constant's string form, and reads
 * them back. set writes three entries per item (the name under the bare key, the order under key +
 * "order", the selected flag under key + "selected"), and get rebuilds an item from those three
 * entries. getAll calls get for thirteen constants in a fixed sequence and skips nulls, so the
 * list follows that sequence and not the stored order values. generateDefaultSetting writes the
 * full initial set, and generateLostDefaultSetting rewrites only chosen entries.
 */
package com.welberel.wellfit_ya.dataholder;

import android.content.Context;

import com.welberel.wellfit_ya.entity.SkinEnum;
import com.welberel.wellfit_ya.entity.SkinSettingItem;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * To store and load skin setting.
 */
public class SkinSettingDataHolder {

    /**
     * Context passed to every SharedPreferencesUtil read and write in this class.
     */
    private Context mContext;

    public SkinSettingDataHolder(Context context) {
        mContext = context;
    }

    /**
     * Writes thirteen items and overwrites any stored choices for them: four selected with orders
     * 1 to 4 and nine unselected.
     */
    public void generateDefaultSetting() {
        List<SkinSettingItem> result = new ArrayList<>();
        result.add(new SkinSettingItem(SkinEnum.RIDING_TIME, true, 1));
        result.add(new SkinSettingItem(SkinEnum.HEART_CALORIE, true, 2));
        result.add(new SkinSettingItem(SkinEnum.DISTANCE_SPEED, true, 3));
        result.add(new SkinSettingItem(SkinEnum.POWER_CADENCE, true, 4));

        // Every unselected entry is given order 0.
        result.add(new SkinSettingItem(SkinEnum.AVG_SPPED_MAX_SPEED, false, 0));
        result.add(new SkinSettingItem(SkinEnum.AVG_HR_MAX_HR, false, 0));
        result.add(new SkinSettingItem(SkinEnum.AVG_RPM_MAX_RPM, false, 0));
        result.add(new SkinSettingItem(SkinEnum.AVG_POWER_MAX_POWER, false, 0));
        result.add(new SkinSettingItem(SkinEnum.TRIP_TIME, false, 0));
        result.add(new SkinSettingItem(SkinEnum.YMC_1, false, 0));
        result.add(new SkinSettingItem(SkinEnum.YMC_2, false, 0));
        result.add(new SkinSettingItem(SkinEnum.YMC_3, false, 0));
        result.add(new SkinSettingItem(SkinEnum.YMC_4, false, 0));

        set(result);
    }

    /**
     * Restores defaults for only some entries. AVG_RPM_MAX_RPM also resets AVG_POWER_MAX_POWER,
     * TRIP_TIME resets itself, and any other key leaves the list empty, so set writes nothing. A
     * null enumKey throws at equals.
     */
    public void generateLostDefaultSetting(SkinEnum enumKey) {
        List<SkinSettingItem> result = new ArrayList<>();
        if (enumKey.equals(SkinEnum.AVG_RPM_MAX_RPM)) {
            result.add(new SkinSettingItem(SkinEnum.AVG_RPM_MAX_RPM, false, 0));
            result.add(new SkinSettingItem(SkinEnum.AVG_POWER_MAX_POWER, false, 0));
        } else if (enumKey.equals(SkinEnum.TRIP_TIME)) {
            result.add(new SkinSettingItem(SkinEnum.TRIP_TIME, false, 0));
        }
        set(result);
    }

    /**
     * For a constant whose string form is K, this writes K → K, "Korder" → order and "Kselected" →
     * selected. An empty list writes nothing, and when two items share a constant the later one
     * wins.
     */
    public void set(List<SkinSettingItem> items) {
        for (SkinSettingItem item : items) {
            SharedPreferencesUtil.putString(mContext, item.getSkinEnum().toString()
                    , item.getSkinEnum().toString());
            SharedPreferencesUtil.putInt(mContext,
                    item.getSkinEnum().toString() + "order", item.getOrder());
            SharedPreferencesUtil.putBoolean(mContext,
                    item.getSkinEnum().toString() + "selected", item.isSelected());
        }
    }

    /**
     * A constant that was never written comes back null from get and is left out, so the list can
     * hold fewer than thirteen items.
     */
    public List<SkinSettingItem> getAll() {
        List<SkinSettingItem> result = new ArrayList<>();
        SkinSettingItem item = null;
        item = get(SkinEnum.RIDING_TIME);
        if (item != null) {
            result.add(item);
        }
        item = get(SkinEnum.HEART_CALORIE);
        if (item != null) {
            result.add(item);
        }
        item = get(SkinEnum.DISTANCE_SPEED);
        if (item != null) {
            result.add(item);
        }
        item = get(SkinEnum.POWER_CADENCE);
        if (item != null) {
            result.add(item);
        }
        item = get(SkinEnum.AVG_SPPED_MAX_SPEED);
        if (item != null) {
            result.add(item);
        }
        item = get(SkinEnum.AVG_HR_MAX_HR);
        if (item != null) {
            result.add(item);
        }
        item = get(SkinEnum.AVG_RPM_MAX_RPM);
        if (item != null) {
            result.add(item);
        }
        item = get(SkinEnum.AVG_POWER_MAX_POWER);
        if (item != null) {
            result.add(item);
        }
        item = get(SkinEnum.TRIP_TIME);
        if (item != null) {
            result.add(item);
        }
        item = get(SkinEnum.YMC_1);
        if (item != null) {
            result.add(item);
        }
        item = get(SkinEnum.YMC_2);
        if (item != null) {
            result.add(item);
        }
        item = get(SkinEnum.YMC_3);
        if (item != null) {
            result.add(item);
        }
        item = get(SkinEnum.YMC_4);
        if (item != null) {
            result.add(item);
        }
        return result;
    }

    /**
     * Returns null when the name entry is missing. Otherwise a missing order reads as 0 and a
     * missing selected flag reads as false. The stored name is mapped back to a constant through
     * SkinEnum.get.
     */
    public SkinSettingItem get(SkinEnum e) {
        SkinSettingItem result = null;
        String nameKey = e.toString();
        String name = SharedPreferencesUtil.getString(mContext, nameKey, null);
        if (name != null) {
            int order = SharedPreferencesUtil.getInt(mContext,
                    e.toString() + "order", 0);
            boolean selected = SharedPreferencesUtil.getBoolean(mContext,
                    e.toString() + "selected", false);
            result = new SkinSettingItem(SkinEnum.get(name), selected, order);

        }
        return result;
    }


}
