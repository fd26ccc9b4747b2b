/*
 * Holds the four values that performRequest and retryRequest return on success: consent status,
 * CMP type, a hasConsentUpdate flag and the privacy options requirement status. As a plain class
 * it gets no generated toString and keeps reference equality. Its toString therefore lists all
 * four fields by name, in declaration order.
 */
package com.appodeal.consent.networking

import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.PrivacyOptionsRequirementStatus

internal class InfoUpdateResponse(
    val status: ConsentStatus,
    val type: CmpType,
    val hasConsentUpdate: Boolean,
    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus,
) {
    override fun toString(): String {
        return buildString {
            append("InfoUpdateResponse(")
            append("status=$status, ")
            append("type=$type, ")
            append("hasConsentUpdate=$hasConsentUpdate, ")
            append("privacyOptionsRequirementStatus=$privacyOptionsRequirementStatus")
            append(")")
        }
    }
}
