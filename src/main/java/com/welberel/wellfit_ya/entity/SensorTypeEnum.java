/*
 * Names six sensor kinds, each carrying a text label, and maps a label back to its constant.
 */
package com.welberel.wellfit_ya.entity;

public enum SensorTypeEnum{
    CYCLE_COMPUTER("e-kit"),
    CSC("CSC"),
    HR("HR"),
    RPM("RPM"),
    SPEED("SPEED"),
    POWER("POWER");
    
    private String string;
    
    private SensorTypeEnum(String string) {
        this.string = string;
    }
    
    @Override
    public String toString(){
        return string;
    }
    
    /**
     * Matching is exact and case-sensitive against each label, so CYCLE_COMPUTER is found by
     * "e-kit", not by its constant name. Unmatched text returns null, and a null argument throws
     * NullPointerException because from.equals is called on it.
     */
    public static SensorTypeEnum get(String from){
        
        if (from.equals(CYCLE_COMPUTER.toString())) {
            return CYCLE_COMPUTER;
        } else if (from.equals(CSC.toString())) {
            return CSC;
        } else if (from.equals(HR.toString())) {
            return HR;
        } else if (from.equals(RPM.toString())) {
            return RPM;
        } else if (from.equals(SPEED.toString())) {
            return SPEED;
        } else if (from.equals(POWER.toString())) {
            return POWER;
        }
        
        return null;
    }
}
