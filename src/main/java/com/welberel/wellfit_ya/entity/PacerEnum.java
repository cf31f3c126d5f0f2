/*
 * Gives four pacer states fixed integer codes 0 to 3 that get maps back to the constants.
 */
package com.welberel.wellfit_ya.entity;

public enum PacerEnum {
    UP(0), MEDIUM(1), DOWN(2), DEFAULT(3);
    private int value;

    private PacerEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 根据值获取枚举
     */
    public static PacerEnum get(int value) {
        // Any code outside 0 to 3 returns null, including the -1 written for a missing pacer, so
        // callers must handle null.
        if (value == UP.getValue()) {
            return UP;
        } else if (value == MEDIUM.getValue()) {
            return MEDIUM;
        } else if (value == DOWN.getValue()){
            return DOWN;
        } else if (value == DEFAULT.getValue()){
            return DEFAULT;
        }else {
            return null;
        }
    }
}
