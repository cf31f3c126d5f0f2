/*
 * Maps true to MALE and false to FEMALE. toValue and get are inverses, so get(g.toValue()) returns
 * g.
 */
package com.welberel.wellfit_ya.entity;

public enum Gender {
    MALE(true), FEMALE(false);

    private boolean value;

    Gender(boolean value) {
        this.value = value;
    }

    public boolean toValue() {
        return value;
    }

    public static Gender get(boolean value) {
        if (value) {
            return MALE;
        }
        return FEMALE;
    }
}
