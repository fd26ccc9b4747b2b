/*
 * Whether privacy options must be offered; in the tests a missing or unrecognised header reads as
 * Unknown.
 */
package com.appodeal.consent

/**
 * [statusName] is the value of the consent server's `X-PrivacyOptionsStatus` header.
 */
public enum class PrivacyOptionsRequirementStatus(public val statusName: String) {
    Unknown("UNKNOWN"),
    NotRequired("NOT_REQUIRED"),
    Required("REQUIRED"),
}
