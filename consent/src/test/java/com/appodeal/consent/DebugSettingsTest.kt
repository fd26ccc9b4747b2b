/*
 * Checks the order in which DebugSettingsLoader.resolveDebugState picks its answer. It gives null
 * with no debug settings, and ReleaseBuildDebugSettings when the app is not debuggable. A
 * debuggable app whose device id is not listed gets UnregisteredDevice with a 32-character id.
 * Once that id is listed, it gets ActiveDebugSettings carrying the chosen geography.
 */
package com.appodeal.consent

import android.content.pm.ApplicationInfo
import android.provider.Settings
import com.appodeal.consent.debug.ActiveDebugSettings
import com.appodeal.consent.debug.DebugSettingsLoader
import com.appodeal.consent.debug.ReleaseBuildDebugSettings
import com.appodeal.consent.debug.UnregisteredDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DebugSettingsTest : ConsentTestBase() {

    @Test
    fun resolvesReleaseThenUnregisteredDeviceThenActiveGeography() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a-test-device")
        assertNull(DebugSettingsLoader.resolveDebugState(context))

        ConsentManager.debugSettings = ConsentDebugSettings(ConsentDebugGeography.EEA)
        // Clearing FLAG_DEBUGGABLE makes the app look like a release build, which is checked
        // before the device list.
        context.applicationInfo.flags = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        assertEquals(ReleaseBuildDebugSettings, DebugSettingsLoader.resolveDebugState(context))

        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // The cast fails the test if settings without this device's id give any other state.
        val unregistered = DebugSettingsLoader.resolveDebugState(context) as UnregisteredDevice
        assertEquals(32, unregistered.deviceId.length)

        // The id that the log asks to add matches, in any case.
        ConsentManager.debugSettings = ConsentDebugSettings(
            ConsentDebugGeography.REGULATED_US_STATE,
            listOf(unregistered.deviceId.lowercase())
        )
        // The listed id was lowercased, so this only passes if the lookup ignores case.
        assertEquals(
            ActiveDebugSettings(ConsentDebugGeography.REGULATED_US_STATE),
            DebugSettingsLoader.resolveDebugState(context)
        )
    }
}
