/*
 * Consent states an update can report; the tests expect a missing header to read as Unknown.
 */
package com.appodeal.consent

/**
 * [statusName] is the value of the consent server's `X-ConsentStatus` header.
 */
public enum class ConsentStatus(public val statusName: String) {
    Unknown("UNKNOWN"),
    NotRequired("NOT_REQUIRED"),
    Required("REQUIRED"),
    Obtained("OBTAINED"),
}
