/*
 * Checks ConsentManager.revoke on both paths. With stored consent and downloaded form files, it
 * must delete the files and empty the stored cache, so the next update asks for consent again.
 * With UMP, it must reset UMP's consent status to UNKNOWN and leave the library's status Unknown.
 */
package com.appodeal.consent

import com.appodeal.consent.cache.CachedFiles
import com.appodeal.consent.networking.CacheLoader
import com.appodeal.consent.networking.writeConsentValue
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import org.junit.Assert.assertEquals
import org.junit.Test

class RevokeTest : ConsentTestBase() {

    @Test
    fun revokeClearsStoredConsentAndCachedFormsSoConsentIsRequiredAgain() {
        server.geography = "EEA"
        // Stored consent already at the form's version makes the check answer Obtained even in the
        // EEA.
        writeConsentValue("consent", """{"accepted":true,"version":2}""", cache())
        update()
        assertEquals(ConsentStatus.Obtained, ConsentManager.status)
        // Waits until every form file is on disk, so revoke has files to delete.
        idleUntil { CachedFiles.files.value.all { it.findFilePath(context) != null } }

        ConsentManager.revoke(context)
        idleUntil { CachedFiles.files.value.all { it.findFilePath(context) == null } }

        assertEquals("{}", CacheLoader.loadCache(cache()).toString())
        update()
        assertEquals(ConsentStatus.Required, ConsentManager.status)
    }

    @Test
    fun revokeResetsUmpConsent() {
        server.cmpType = "UMP"
        registerDebugGeography(ConsentDebugGeography.EEA)
        update()
        var dismissed = false
        ConsentManager.loadAndShowConsentFormIfRequired(activity) { dismissed = true }
        idleUntil { dismissed }
        assertEquals(ConsentStatus.Obtained, ConsentManager.status)

        ConsentManager.revoke(context)
        val umpInformation = UserMessagingPlatform.getConsentInformation(context)
        // The UMP reset is awaited the same way before the library's status is read.
        idleUntil { umpInformation.consentStatus == ConsentInformation.ConsentStatus.UNKNOWN }

        assertEquals(ConsentStatus.Unknown, ConsentManager.status)
    }
}
