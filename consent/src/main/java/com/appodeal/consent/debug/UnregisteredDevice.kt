package com.appodeal.consent.debug

/**
 * Debug build on a device that is neither an emulator nor listed in `testDeviceIds`.
 *
 * @property deviceId The hashed identifier of this device, as accepted in `testDeviceIds`.
 */
internal data class UnregisteredDevice(val deviceId: String) : DebugInfo
