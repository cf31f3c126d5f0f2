/*
 * Holds one skin choice for a settings list: which SkinEnum it shows, whether it is selected, and
 * its position. It also maps the enum to a preview drawable. getImageResourceId compares the enum
 * against each constant in turn and returns the matching image.
 */
package com.welberel.wellfit_ya.entity;

import com.welberel.wellfit_ya.R;

public class SkinSettingItem {
    /**
     * Null when built with the no-argument constructor, until setSkinEnum is called;
     * getImageResourceId then falls through to its default image.
     */
    private SkinEnum skinEnum;
    private boolean selected;
    /**
     * Position value kept exactly as given; nothing in this class checks or sorts it.
     */
    private int order;

    public SkinSettingItem() {
    }

    public SkinSettingItem(SkinEnum skinEnum, boolean selected, int order) {
        this.skinEnum = skinEnum;
        this.selected = selected;
        this.order = order;
    }

    public SkinEnum getSkinEnum() {
        return skinEnum;
    }

    public void setSkinEnum(SkinEnum skinEnum) {
        this.skinEnum = skinEnum;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Identity comparisons let a null skinEnum through without an exception, which a switch on the
     * enum would throw. Any value not listed, including null, yields the riding-time image, the
     * same as RIDING_TIME.
     */
    public int getImageResourceId() {
        if (skinEnum == SkinEnum.RIDING_TIME) {
            return R.drawable.img_skin_riding_time;
        } else if (skinEnum == SkinEnum.DISTANCE_SPEED) {
            return R.drawable.img_skin_distance_speed;
        } else if (skinEnum == SkinEnum.HEART_CALORIE) {
            return R.drawable.img_skin_heart_calorie;
        } else if (skinEnum == SkinEnum.POWER_CADENCE) {
            return R.drawable.img_skin_power_cadence;
        } else if (skinEnum == SkinEnum.AVG_SPPED_MAX_SPEED) {
            return R.drawable.img_skin_avg_max_speed;
        } else if (skinEnum == SkinEnum.AVG_HR_MAX_HR) {
            return R.drawable.img_skin_avg_max_hr;
        } else if (skinEnum == SkinEnum.AVG_RPM_MAX_RPM) {
            return R.drawable.img_skin_avg_max_rpm;
        } else if (skinEnum == SkinEnum.AVG_POWER_MAX_POWER) {
            return R.drawable.img_skin_avg_max_power;
        } else if (skinEnum == SkinEnum.TRIP_TIME) {
            return R.drawable.img_skin_trip_time;
        } else if (skinEnum == SkinEnum.YMC_1) {
            return R.drawable.yamaha_test1;
        } else if (skinEnum == SkinEnum.YMC_2) {
            return R.drawable.yamaha_test2;
        } else if (skinEnum == SkinEnum.YMC_3) {
            return R.drawable.yamaha_test3;
        } else if (skinEnum == SkinEnum.YMC_4) {
            return R.drawable.yamaha_test4;
        } else {
            return R.drawable.img_skin_riding_time;
        }
    }
}
