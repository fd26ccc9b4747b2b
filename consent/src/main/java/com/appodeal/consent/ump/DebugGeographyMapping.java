/*
 * Builds at class load a table from ConsentDebugGeography ordinal to case number: EEA 1,
 * REGULATED_US_STATE 2, OTHER 3, any other ordinal 0.
 */
package com.appodeal.consent.ump;

import com.appodeal.consent.ConsentDebugGeography;

public abstract class DebugGeographyMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[ConsentDebugGeography.values().length];
        // A constant missing at runtime throws NoSuchFieldError, leaving its slot 0.
        try {
            mapping[ConsentDebugGeography.EEA.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[ConsentDebugGeography.REGULATED_US_STATE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[ConsentDebugGeography.OTHER.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
