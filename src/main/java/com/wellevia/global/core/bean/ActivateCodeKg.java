/*
 * Two read-only integers; this class never sets them, so they stay 0 unless filled from outside
 * it.
 */
package com.wellevia.global.core.bean;

/**
 * Whether activation codes are switched on (kg) for the player, and how the activation opens.
 */
public class ActivateCodeKg {

    private int kg;
    private int openType;

    public int getKg() {
        return kg;
    }

    public int getOpenType() {
        return openType;
    }
}
