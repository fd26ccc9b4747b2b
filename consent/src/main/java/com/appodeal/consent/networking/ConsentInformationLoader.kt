/*
 * Fetches the app's consent state. It resolves the application context and gathers debug info,
 * then posts a body built by ConsentInfoRequester to consent_manager/check, with the response
 * written to the consent form file path. It then branches on the CMP type the server returns. For
 * CmpType.None it builds the result straight from the response and may start a background preload
 * of the privacy options form. For CmpType.Ump it hands off to requestConsentInfoUpdate. Any
 * exception along the way becomes a failed Result rather than escaping to the caller.
 */
package com.appodeal.consent.networking

import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentInformation
import com.appodeal.consent.ConsentInformationImpl
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.PrivacyOptionsRequirementStatus
import com.appodeal.consent.UmpConsentInformation
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.cache.ConsentFormStorage
import com.appodeal.consent.logger.ConsentLogger
import com.appodeal.consent.parameters.ApplicationContextResolver
import com.appodeal.consent.ump.requestConsentInfoUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ConsentInformationLoader {

    suspend fun fetchConsentInformation(
        parameters: ConsentUpdateRequestParameters,
        cache: ConsentCache
    ): Result<ConsentInformation> {
        return runCatching {
            val context = ApplicationContextResolver.resolveApplicationContext(parameters)


            // Collected once on the IO dispatcher and reused for the check request, the privacy
            // form preload and the UMP update, so every request carries the same debug info.
            val debugInfo = withContext(Dispatchers.IO) {
                DebugInfoLambda(context)()
            }

            val consentInfoRequester = ConsentInfoRequester(
                context = context,
                parameters = parameters,
                privacyPreferences = cache,
                debugInfo = debugInfo
            )

            // The check response is saved to this path, which is also logged in the None branch.
            val consentFormFilePath = ConsentFormStorage.fileReader.findFilePathAsync(context)

            val fileResponse = performRequest(
                FileRequest(
                    path = "consent_manager/check",
                    bodyBuilder = consentInfoRequester,
                    outputFilePath = consentFormFilePath
                )
            ).getOrThrow()
            ConsentLogger.log(
                message = "[FileLoader] - Response: $fileResponse"
            )

            // The silent update runs only when the server flags a pending update and the status is
            // already Obtained. Its outcome is only logged, so a failed update does not fail the
            // fetch, and the returned information still comes from fileResponse.
            if (fileResponse.hasConsentUpdate && fileResponse.status == ConsentStatus.Obtained) {
                ConsentLogger.log(
                    message = "[FileLoader] - Silent consent update requested"
                )
                val silentUpdateResult = ConsentUpdater().loadAndUpdate(
                    context = context,
                    parameters = parameters,
                    cache = cache
                )
                silentUpdateResult.onSuccess {
                    ConsentLogger.log(
                        message = "[FileLoader] - Silent consent update succeeded"
                    )
                }.onFailure { throwable ->
                    ConsentLogger.log(
                        message = "[FileLoader] - Silent consent update failed: $throwable"
                    )
                }
            }

            when(fileResponse.type) {
                CmpType.None -> {
                    ConsentLogger.log(
                        message = "[FileLoader] - None. " +
                                "Status ${fileResponse.status}, " +
                                "PrivacyOptionsRequirementStatus ${fileResponse.privacyOptionsRequirementStatus}, " +
                                "Consent Form file: $consentFormFilePath"
                    )
                    // The preload runs only when privacy options are Required, and it is not
                    // awaited, so the fetch returns without waiting for it.
                    if (fileResponse.privacyOptionsRequirementStatus == PrivacyOptionsRequirementStatus.Required) {
                        ConsentLogger.log(
                            message = "[FileLoader] - Privacy options form preload requested (async)"
                        )

                        // Launched in the loader's own scope rather than the caller's, so
                        // cancelling the caller does not cancel an in-flight preload.
                        coroutineScope.launch {
                            PreloadPrivacyOptionsFormLambda(
                                context = context,
                                parameters = parameters,
                                privacyPreferences = cache,
                                debugInfo = debugInfo
                            )()
                        }
                    }

                    ConsentInformationImpl(
                        status = fileResponse.status,
                        privacyOptionsRequirementStatus = fileResponse.privacyOptionsRequirementStatus
                    )
                }
                CmpType.Ump -> {
                    ConsentLogger.log(
                        message = "[FileLoader] - UMP."
                    )
                    // Unlike the None branch, the UMP result replaces fileResponse entirely: only
                    // the UMP status reaches the caller.
                    val umpConsentInformation = withContext(Dispatchers.IO) {
                        requestConsentInfoUpdate(
                            parameters = parameters,
                            debugInfo = debugInfo
                        )
                    }

                    UmpConsentInformation(umpConsentInformation)
                }
            }

        }
    }

    /**
     * SupervisorJob keeps one failed preload from cancelling the scope, so later launches from
     * this loader still run.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
