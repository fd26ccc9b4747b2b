/*
 * Holds consent debug settings, a geography and test device IDs, with the IDs defaulting to an
 * empty list.
 */
package com.appodeal.consent

public class ConsentDebugSettings @JvmOverloads constructor(
    public val geography: ConsentDebugGeography,
    public val testDeviceIds: List<String> = emptyList()
) {

    override fun toString(): String {
        return "ConsentDebugSettings(geography=$geography, testDeviceIds=$testDeviceIds)"
    }
}
