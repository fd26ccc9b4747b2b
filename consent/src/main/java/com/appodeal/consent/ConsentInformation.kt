/*
 * Sealed, so each subclass fixes type: ConsentInformationImpl always reports CmpType.None, and
 * callers can branch on type or on the subclass to learn which flow set the status.
 */
package com.appodeal.consent

/**
 * The outcome of a consent info update: [UmpConsentInformation] or [ConsentInformationImpl].
 */
public sealed class ConsentInformation(public val type: CmpType) {
    public abstract val status: ConsentStatus
    public abstract val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
}

/**
 * Consent information of the library's own form, as the consent server answered it.
 */
public data class ConsentInformationImpl(
    override val status: ConsentStatus,
    override val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus,
) : ConsentInformation(type = CmpType.None)
