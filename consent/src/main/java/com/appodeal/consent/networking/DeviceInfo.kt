/*
 * Carries the device type, locale and color theme strings that ConsentInfoRequester sends.
 */
package com.appodeal.consent.networking

internal class DeviceInfo(
    val type: String,
    val locale: String,
    val colorTheme: String
)
