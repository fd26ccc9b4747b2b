/*
 * Regions a debuggable build can register; the tests pass them into ConsentDebugSettings.
 */
package com.appodeal.consent

public enum class ConsentDebugGeography {
    EEA,
    REGULATED_US_STATE,
    OTHER,
}
