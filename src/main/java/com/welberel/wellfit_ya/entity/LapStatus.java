/*
 * Maps true to START and false to STOP. getValue and get are inverses, and LapCommand.setE0 uses
 * get to decode a received status.
 */
package com.welberel.wellfit_ya.entity;

public enum LapStatus {
    START(true), STOP(false);

    private boolean value;

    LapStatus(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public static LapStatus get(boolean value) {
        if (value) {
            return START;
        }
        return STOP;
    }
}
