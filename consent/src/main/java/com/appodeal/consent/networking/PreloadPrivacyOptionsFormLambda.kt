/*
 * Invoking this object as a suspend function preloads the privacy options form by passing the
 * stored context, parameters, cache and debug info to a new PrivacyOptionsPreloader. The returned
 * Result is consumed here: both outcomes are logged, and nothing is returned or rethrown. Callers
 * therefore cannot see whether the preload worked.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.debug.DebugInfo
import com.appodeal.consent.logger.ConsentLogger

internal class PreloadPrivacyOptionsFormLambda(
    private val context: Context,
    private val parameters: ConsentUpdateRequestParameters,
    private val privacyPreferences: ConsentCache,
    private val debugInfo: DebugInfo?,
) {
    suspend operator fun invoke() {
        PrivacyOptionsPreloader().preloadPrivacyOptionsForm(
            context,
            parameters,
            privacyPreferences,
            debugInfo
        ).onSuccess {
            ConsentLogger.error("[FileLoader] - Privacy options form preload succeeded")
        }.onFailure {
            ConsentLogger.error("[FileLoader] - Privacy options form preload failed: $it")
        }
    }
}
