/*
 * Lists thirteen constants, each carrying a text label, and looks a constant up by that label.
 */
package com.welberel.wellfit_ya.entity;

public enum SkinEnum {
    
    RIDING_TIME("RIDING_TIME"),
    HEART_CALORIE("HEART_CALORIE"),
    DISTANCE_SPEED("DISTANCE_SPEED"),
    POWER_CADENCE("POWER_CADENCE"),
    AVG_SPPED_MAX_SPEED("AVG_SPPED_MAX_SPEED"),
    AVG_HR_MAX_HR("AVG_HR_MAX_HR"),
    AVG_RPM_MAX_RPM("AVG_RPM_MAX_RPM"),
    AVG_POWER_MAX_POWER("AVG_POWER_MAX_POWER"),
    TRIP_TIME("TRIP_TIME"),
    /**
     * The four YMC constants use labels without the underscore, e.g. YMC_1 has label "YMC1". For
     * every other constant the label equals the constant name.
     */
    YMC_1("YMC1"),
	YMC_2("YMC2"),
	YMC_3("YMC3"),
	YMC_4("YMC4");
	
    private String text;

    private SkinEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
    
    /**
     * Returns null for a null or unmatched string. Matching is exact and case-sensitive against
     * the labels, so "YMC1" returns YMC_1 while "YMC_1" or "ymc1" returns null. Because all labels
     * are distinct, the order of the checks does not change the result.
     */
    public static SkinEnum get(String from){
        
        if (from == null) {
            return null;
        }
        
        if (from.equals(RIDING_TIME.toString())) {
            return RIDING_TIME;
        }else if (from.equals(HEART_CALORIE.toString())) {
            return HEART_CALORIE;
        }else if (from.equals(DISTANCE_SPEED.toString())) {
            return DISTANCE_SPEED;
        }else if (from.equals(AVG_SPPED_MAX_SPEED.toString())) {
            return AVG_SPPED_MAX_SPEED;
        }else if (from.equals(POWER_CADENCE.toString())) {
            return POWER_CADENCE;
        }else if (from.equals(AVG_HR_MAX_HR.toString())) {
            return AVG_HR_MAX_HR;
        }else if (from.equals(AVG_RPM_MAX_RPM.toString())) {
            return AVG_RPM_MAX_RPM;
        }else if (from.equals(AVG_POWER_MAX_POWER.toString())) {
            return AVG_POWER_MAX_POWER;
        }else if (from.equals(TRIP_TIME.toString())) {
            return TRIP_TIME;
        }else if (from.equals(YMC_1.toString())) {
            return YMC_1;
        }else if (from.equals(YMC_2.toString())) {
            return YMC_2;
        }else if (from.equals(YMC_3.toString())) {
            return YMC_3;
        }else if (from.equals(YMC_4.toString())) {
            return YMC_4;
        }
        return null;
    }
}
