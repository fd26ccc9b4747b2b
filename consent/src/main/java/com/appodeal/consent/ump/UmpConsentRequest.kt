/*
 * Asks UMP to refresh the consent status and suspends until it answers. On success it returns the
 * ConsentInformation, and on failure it throws the mapped ConsentManagerError. The activity is
 * resolved first, and request parameters are then built from the caller's settings. Debug settings
 * are attached only when debug mode is active.
 */
package com.appodeal.consent.ump

import com.appodeal.consent.ConsentDebugGeography
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.debug.ActiveDebugSettings
import com.appodeal.consent.debug.DebugInfo
import com.appodeal.consent.logger.ConsentLogger
import com.appodeal.consent.parameters.ConsentUpdateRequestParametersAsync
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun requestConsentInfoUpdate(
    parameters: ConsentUpdateRequestParameters,
    debugInfo: DebugInfo?,
): com.google.android.ump.ConsentInformation {
    // Async parameters give the activity through a suspending call, so it is resolved here: the
    // suspendCancellableCoroutine block below cannot suspend.
    val activity =
        if (parameters is ConsentUpdateRequestParametersAsync) {
            parameters.getActivity()
        } else {
            parameters.requiredActivity
        }
    return suspendCancellableCoroutine {
        ConsentLogger.d("[UMP] requestConsentInfoUpdate")
        // A missing under-age flag is sent as false.
        val tagForUnderAgeOfConsent = parameters.tagForUnderAgeOfConsent ?: false

        val context = activity.applicationContext
        val consentRequestParametersBuilder = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)

        // Any other DebugInfo, including null, leaves the debug settings unset.
        if (debugInfo is ActiveDebugSettings) {
            val consentDebugSettings = ConsentDebugSettings.Builder(context)
                .setDebugGeography(
                    when (debugInfo.geography) {
                        ConsentDebugGeography.EEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                        ConsentDebugGeography.REGULATED_US_STATE -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_REGULATED_US_STATE
                        ConsentDebugGeography.OTHER -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER
                    }
                ).setForceTesting(true)
                .build()

            consentRequestParametersBuilder.setConsentDebugSettings(consentDebugSettings)
        }

        val consentRequestParameters = consentRequestParametersBuilder.build()
        // The ConsentInformation is taken from the application context and also passed to the
        // success listener.
        val consentInformation = UserMessagingPlatform.getConsentInformation(context)
        consentInformation.requestConsentInfoUpdate(
            activity,
            consentRequestParameters,
            UmpConsentInfoUpdateListener(it, consentInformation),
            ConsentInfoUpdateFailureListener(it),
        )
    }
}
