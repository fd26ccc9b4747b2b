/*
 * Two consent flows, each matched by its server string; the tests send "UMP" to select Ump.
 */
package com.appodeal.consent

/**
 * Who runs the consent flow: this library's own form ([None]) or the UMP SDK ([Ump]). [typeName]
 * is the value of the consent server's `X-CMP-Type` header.
 */
public enum class CmpType(public val typeName: String) {
    None("NONE"),
    Ump("UMP"),
}
