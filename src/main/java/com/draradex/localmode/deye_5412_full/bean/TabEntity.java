/*
 * Wraps the string resource id of one main-screen tab title in an immutable value.
 */
package com.draradex.localmode.deye_5412_full.bean;

/**
 * One tab of the main screen.
 */
public class TabEntity {

    private final int titleRes;

    public TabEntity(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
