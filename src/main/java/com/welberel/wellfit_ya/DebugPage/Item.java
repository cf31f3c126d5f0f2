/*
 * Debug page rows implement this to answer isSection and isWether.
 */
package com.welberel.wellfit_ya.DebugPage;

public interface Item {
    public boolean isSection();
    public boolean isWether();
}
