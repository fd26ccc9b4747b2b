package com.appodeal.consent.debug

import com.appodeal.consent.ConsentDebugGeography

/**
 * Debug settings were applied for this build/device.
 *
 * @property geography The geography taken from the debug settings.
 */
internal data class ActiveDebugSettings(val geography: ConsentDebugGeography) : DebugInfo {
    /**
     * Overrides the data-class default so log lines read `Active(geography=...)`.
     */
    override fun toString(): String = "Active(geography=$geography)"
}
