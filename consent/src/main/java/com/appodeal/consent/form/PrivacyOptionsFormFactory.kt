package com.appodeal.consent.form

import com.appodeal.consent.ConsentInformationImpl
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.PrivacyOptionsRequirementStatus
import com.appodeal.consent.cache.ConsentCache

/**
 * Creates the consent form and the privacy-options form hosts, each with its own dismissal
 * handler.
 */
internal object PrivacyOptionsFormFactory {

    /** A consent form: a dismissal marks consent obtained. */
    fun createConsentForm(privacyPreferences: ConsentCache, openSource: Boolean): FormHost =
        FormHost(privacyPreferences, CONSENT_FORM_TAG, openSource, ::markConsentObtained)

    /**
     * A privacy-options form: a dismissal does not change the current consent state, so the
     * result is ignored.
     */
    fun createPrivacyOptionsForm(privacyPreferences: ConsentCache): FormHost =
        FormHost(privacyPreferences, PRIVACY_OPTIONS_FORM_TAG, true, ::ignoreResult)

    /**
     * Any dismissal counts as Obtained; the privacy-options status is kept, or Unknown when no
     * information exists yet.
     */
    private fun markConsentObtained(@Suppress("UNUSED_PARAMETER") result: Boolean) {
        val information = ConsentManager.consentInformation
        ConsentManager.consentInformation = ConsentInformationImpl(
            status = ConsentStatus.Obtained,
            privacyOptionsRequirementStatus = information?.privacyOptionsRequirementStatus
                ?: PrivacyOptionsRequirementStatus.Unknown
        )
    }

    /**
     * Privacy-options dismissals must leave the stored consent state unchanged.
     */
    private fun ignoreResult(@Suppress("UNUSED_PARAMETER") result: Boolean) = Unit

    private const val CONSENT_FORM_TAG = "ConsentForm"
    private const val PRIVACY_OPTIONS_FORM_TAG = "PrivacyOptionsForm"
}
