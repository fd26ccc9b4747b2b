package com.appodeal.consent.debug

/** Builds the `[Appodeal CMP]` log line that describes the resolved debug state. */
internal object DebugMessages {

    /** A short, human-readable line describing [debug] for the debug log. */
    fun describeState(debug: DebugInfo): String =
        when (debug) {
            // The `when` has no else branch, so it must name every kind of DebugInfo; adding a
            // kind means adding a message here.
            ReleaseBuildDebugSettings -> "[Appodeal CMP] Debug settings ignored - release build"
            is ActiveDebugSettings -> "[Appodeal CMP] Debug geography ${debug.geography} applied"
            is UnregisteredDevice ->
                "[Appodeal CMP] Debug settings ignored - this device is not registered. " +
                    "Add testDeviceIds = [\"${debug.deviceId}\"] to ConsentDebugSettings."
        }
}
