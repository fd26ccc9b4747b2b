/*
 * Downloads the privacy options form ahead of use. It builds the same ConsentInfoRequester body as
 * the consent check and posts it to consent_manager/privacy_form. The response is stored at the
 * path that PrivacyFormStorage resolves. Failures come back as a failed Result instead of being
 * thrown.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.cache.PrivacyFormStorage
import com.appodeal.consent.debug.DebugInfo
import com.appodeal.consent.logger.ConsentLogger

internal class PrivacyOptionsPreloader {

    suspend fun preloadPrivacyOptionsForm(
        context: Context,
        parameters: ConsentUpdateRequestParameters,
        cache: ConsentCache,
        debugInfo: DebugInfo?
    ): Result<Unit> {
        return runCatching {
            val consentInfoRequester = ConsentInfoRequester(
                context = context,
                parameters = parameters,
                privacyPreferences = cache,
                debugInfo = debugInfo
            )

            val privacyFormFilePath = PrivacyFormStorage.fileReader.findFilePathAsync(context)

            // getOrThrow turns a failed request into an exception that runCatching captures, so
            // the log below runs only after a successful download.
            val htmlResponse = performRequest(
                FileRequest(
                    path = "consent_manager/privacy_form",
                    bodyBuilder = consentInfoRequester,
                    outputFilePath = privacyFormFilePath
                )
            ).getOrThrow()
            ConsentLogger.log(
                message = "[PreloadPrivacyOptionsForm] - " +
                        "Cached privacy options form HTML at $privacyFormFilePath. Response: $htmlResponse"
            )
        }
    }
}
