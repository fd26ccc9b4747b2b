// Stand-in for the UMP SDK's ConsentInformation (see UserMessagingPlatform.kt).
package com.google.android.ump

import android.app.Activity

interface ConsentInformation {
    val consentStatus: Int
    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        successListener: OnConsentInfoUpdateSuccessListener,
        failureListener: OnConsentInfoUpdateFailureListener,
    )

    fun reset()

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}

/**
 * Answers from the request: a debug geography of EEA or REGULATED_US_STATE requires consent (and
 * privacy options) until a form was shown; OTHER or none requires nothing.
 */
internal class StandInConsentInformation : ConsentInformation {
    override var consentStatus = ConsentInformation.ConsentStatus.UNKNOWN
    override var privacyOptionsRequirementStatus = ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN
    private var formShown = false

    override fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        successListener: ConsentInformation.OnConsentInfoUpdateSuccessListener,
        failureListener: ConsentInformation.OnConsentInfoUpdateFailureListener,
    ) {
        // Answers at once from the debug geography alone and never calls failureListener; the UMP
        // SDK asks its server over the network, which can fail.
        val regulated = params.consentDebugSettings?.debugGeography in listOf(
            ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA,
            ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_REGULATED_US_STATE,
        )
        consentStatus = when {
            !regulated -> ConsentInformation.ConsentStatus.NOT_REQUIRED
            formShown -> ConsentInformation.ConsentStatus.OBTAINED
            else -> ConsentInformation.ConsentStatus.REQUIRED
        }
        privacyOptionsRequirementStatus = if (regulated) {
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
        } else {
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED
        }
        successListener.onConsentInfoUpdateSuccess()
    }

    override fun reset() {
        formShown = false
        consentStatus = ConsentInformation.ConsentStatus.UNKNOWN
        privacyOptionsRequirementStatus = ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN
    }

    fun formShown(listener: ConsentForm.OnConsentFormDismissedListener) {
        formShown = true
        consentStatus = ConsentInformation.ConsentStatus.OBTAINED
        listener.onConsentFormDismissed(null)
    }
}
