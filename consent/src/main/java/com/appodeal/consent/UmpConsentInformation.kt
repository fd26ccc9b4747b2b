/*
 * Adapts Google UMP consent information to this library's ConsentInformation, tagged as
 * CmpType.Ump. Both statuses are translated from the wrapped UMP object on every read rather than
 * stored, so they follow changes UMP makes after construction.
 */
package com.appodeal.consent

public class UmpConsentInformation(
    private val information: com.google.android.ump.ConsentInformation
) : ConsentInformation(type = CmpType.Ump) {

    override val status: ConsentStatus
        get() = when (information.consentStatus) {
            // Any consent status value outside the four known constants maps to Unknown.
            com.google.android.ump.ConsentInformation.ConsentStatus.UNKNOWN -> ConsentStatus.Unknown
            com.google.android.ump.ConsentInformation.ConsentStatus.NOT_REQUIRED -> ConsentStatus.NotRequired
            com.google.android.ump.ConsentInformation.ConsentStatus.REQUIRED -> ConsentStatus.Required
            com.google.android.ump.ConsentInformation.ConsentStatus.OBTAINED -> ConsentStatus.Obtained
            else -> ConsentStatus.Unknown
        }

    /**
     * There is no else branch, so the three listed values must cover every case this when
     * expression can receive.
     */
    override val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
        get() = when (information.privacyOptionsRequirementStatus) {
            com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED -> PrivacyOptionsRequirementStatus.Required
            com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED -> PrivacyOptionsRequirementStatus.NotRequired
            com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN -> PrivacyOptionsRequirementStatus.Unknown
        }

    override fun toString(): String {
        return "UmpConsentInformation(status=$status, type=$type, privacyOptionsRequirementStatus=$privacyOptionsRequirementStatus)"
    }

}
