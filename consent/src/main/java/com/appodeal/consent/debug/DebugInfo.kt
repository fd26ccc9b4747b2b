package com.appodeal.consent.debug

/**
 * What the configured debug settings resolved to on this build and device.
 */
internal sealed interface DebugInfo
