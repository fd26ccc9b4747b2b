/*
 * ConsentInfo sends no debug geography for this DebugInfo, because it is not an
 * ActiveDebugSettings.
 */
package com.appodeal.consent.debug

/**
 * A release build: debug settings are ignored.
 */
internal object ReleaseBuildDebugSettings : DebugInfo {
    override fun toString(): String = "Release"
}
