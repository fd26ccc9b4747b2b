/*
 * Holds a context so that invoking the object as a suspend function returns
 * DebugSettingsLoader.resolveDebugState for that context.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.debug.DebugSettingsLoader

internal class DebugInfoLambda(val context: Context) {
    suspend operator fun invoke() = DebugSettingsLoader.resolveDebugState(context)
}
