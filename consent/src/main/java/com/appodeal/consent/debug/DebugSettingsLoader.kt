package com.appodeal.consent.debug

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.provider.Settings
import com.appodeal.consent.ConsentDebugSettings
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.logger.ConsentLogger
import java.security.MessageDigest

/**
 * Resolves the configured debug settings into a [DebugInfo].
 */
internal object DebugSettingsLoader {

    /**
     * Resolves the currently configured [ConsentManager.debugSettings] into a [DebugInfo].
     * Returns `null` when no debug settings were set or when resolving them failed; a failure
     * is logged.
     *
     * @param context Used to read the application info (debuggable flag) and Android ID.
     */
    fun resolveDebugState(context: Context): DebugInfo? {
        // Any throwable, including from getDebugSettings or hashing, is logged and turned into
        // null, the same result as having no settings.
        return runCatching {
            // With no debug settings nothing is resolved and nothing is printed.
            ConsentManager.debugSettings?.let { settings ->
                val isDebuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
                // The device id is passed as a lambda so the Android ID is read and hashed only
                // when the emulator check fails.
                settings.resolveDebugStateFor(
                    isDebuggable = isDebuggable,
                    isEmulator = ::isEmulator,
                    deviceId = { getHashedDeviceId(context) }
                )
            }
        }
            .onFailure { error ->
                ConsentLogger.log(
                    "$LOG_TAG Debug settings ignored - could not resolve them",
                    throwable = error
                )
            }
            .getOrNull()
            ?.also { debugInfo -> ConsentLogger.print(DebugMessages.describeState(debugInfo)) }
    }

    /**
     * Maps the inputs to a [DebugInfo], checking the build flag before any device
     * identification.
     *
     * @param isDebuggable Whether the build carries the debuggable flag.
     * @param isEmulator Invoked only past the debug gate; true means debug settings apply directly.
     * @param deviceId Invoked only past the emulator check; returns the hashed device identifier.
     */
    internal fun ConsentDebugSettings.resolveDebugStateFor(
        isDebuggable: Boolean,
        isEmulator: () -> Boolean,
        deviceId: () -> String
    ): DebugInfo {
        // The release check comes first, so a release build never probes the emulator or the
        // device id, even with testDeviceIds set.
        if (!isDebuggable) return ReleaseBuildDebugSettings
        if (isEmulator()) {
            return ActiveDebugSettings(geography = geography)
        }

        val id = deviceId()
        // Case-insensitive, so lowercase hex entries still match the uppercase hash; an empty
        // testDeviceIds always yields UnregisteredDevice.
        return if (testDeviceIds.any { it.equals(id, ignoreCase = true) }) {
            ActiveDebugSettings(geography = geography)
        } else {
            UnregisteredDevice(deviceId = id)
        }
    }

    /**
     * Computes the consent SDK's device identifier: the uppercase hex MD5 of the Android ID,
     * which is what `testDeviceIds` is matched against.
     *
     * @param context Used to read the Android ID via [Settings.Secure.ANDROID_ID].
     */
    internal fun getHashedDeviceId(context: Context): String {
        // A null Android ID becomes an empty string and is still hashed.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        // Each digest byte becomes two uppercase hex digits, e.g. -1 gives "FF", so 16 MD5 bytes
        // give 32 characters.
        return MessageDigest.getInstance(MD5)
            .digest(androidId.toByteArray())
            .joinToString(EMPTY) { byte -> "%02X".format(byte) }
    }

    /**
     * Detects whether the app is running on an emulator. On API 31+ the build fingerprint is
     * checked for `"generic"`/`"emulator"` and the hardware for `ranchu`; below that, whether
     * the device name starts with `generic`.
     */
    internal fun isEmulator(): Boolean {
        // VERSION_CODES.S is API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Build.FINGERPRINT.contains("generic") ||
                Build.FINGERPRINT.contains("emulator") ||
                Build.HARDWARE.contains("ranchu")
        }

        return Build.DEVICE.startsWith("generic")
    }

    private const val MD5 = "MD5"
    private const val EMPTY = ""
    private const val LOG_TAG = "[Appodeal CMP]"
}
