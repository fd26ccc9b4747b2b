// Stand-in for the UMP SDK's request parameters and debug settings (see UserMessagingPlatform.kt).
package com.google.android.ump

import android.content.Context

class ConsentRequestParameters private constructor(
    val tagForUnderAgeOfConsent: Boolean,
    val consentDebugSettings: ConsentDebugSettings?,
) {
    class Builder {
        private var tagForUnderAgeOfConsent = false
        private var consentDebugSettings: ConsentDebugSettings? = null

        fun setTagForUnderAgeOfConsent(tag: Boolean) = apply { tagForUnderAgeOfConsent = tag }

        fun setConsentDebugSettings(settings: ConsentDebugSettings) = apply { consentDebugSettings = settings }

        fun build() = ConsentRequestParameters(tagForUnderAgeOfConsent, consentDebugSettings)
    }
}

class ConsentDebugSettings private constructor(val debugGeography: DebugGeography?, val forceTesting: Boolean) {

    enum class DebugGeography {
        DEBUG_GEOGRAPHY_EEA,
        DEBUG_GEOGRAPHY_REGULATED_US_STATE,
        DEBUG_GEOGRAPHY_OTHER,
    }

    /**
     * The context is unused, and the geography applies on any device, while the UMP SDK applies
     * debug settings only to test devices.
     */
    class Builder(context: Context) {
        private var debugGeography: DebugGeography? = null
        private var forceTesting = false

        fun setDebugGeography(geography: DebugGeography) = apply { debugGeography = geography }

        fun setForceTesting(force: Boolean) = apply { forceTesting = force }

        fun build() = ConsentDebugSettings(debugGeography, forceTesting)
    }
}
