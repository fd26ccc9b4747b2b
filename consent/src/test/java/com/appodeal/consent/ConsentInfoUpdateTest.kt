/*
 * Robolectric tests of requestConsentInfoUpdate, run through the update helper. They check how
 * response headers map to ConsentInformation for the library's own form and for the UMP flow, how
 * an old stored consent entry is rewritten, and how server failures and missing headers are
 * handled. The scriptedServer tests point the library at a local server and assert on the requests
 * it receives.
 */
package com.appodeal.consent

import com.appodeal.consent.cache.ConsentFormStorage
import com.appodeal.consent.cache.PrivacyFormStorage
import com.appodeal.consent.networking.CacheLoader
import com.appodeal.consent.networking.writeConsentValue
import java.io.File
import java.net.ConnectException
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.ConsentServer

class ConsentInfoUpdateTest : ConsentTestBase() {

    @Test
    fun ownFormUpdateTakesTheServerStatusCachesTheFormAndPreloadsThePrivacyForm() {
        // The server's own geography needs no consent: only the debug geography sent can require it.
        server.geography = "OTHER"
        registerDebugGeography(ConsentDebugGeography.EEA)

        assertNull(update())

        assertEquals(
            ConsentInformationImpl(ConsentStatus.Required, PrivacyOptionsRequirementStatus.Required),
            ConsentManager.consentInformation
        )
        // Ads cannot be shown while consent is Required.
        assertFalse(ConsentManager.canShowAds())
        assertEquals(PrivacyOptionsRequirementStatus.Required, ConsentManager.privacyOptionsRequirementStatus)
        // The consent form file is already written when the update completes, so the test reads it
        // without waiting.
        assertTrue(File(ConsentFormStorage.fileReader.findFilePath(context)!!).readText().contains("<h3>Consent</h3>"))
        // The privacy form arrives later, so the test polls until its file is complete, ending in
        // </html>.
        idleUntil {
            PrivacyFormStorage.fileReader.findFilePath(context)?.let { File(it).readText().endsWith("</html>") } == true
        }
    }

    @Test
    fun umpUpdateTakesTheStatusFromTheUmpSdk() {
        server.cmpType = "UMP"
        registerDebugGeography(ConsentDebugGeography.REGULATED_US_STATE)

        assertNull(update())

        // The UMP header makes the information a UmpConsentInformation, and under the
        // REGULATED_US_STATE debug geography both statuses are Required.
        assertTrue(ConsentManager.consentInformation is UmpConsentInformation)
        assertEquals(ConsentStatus.Required, ConsentManager.status)
        assertEquals(PrivacyOptionsRequirementStatus.Required, ConsentManager.privacyOptionsRequirementStatus)
    }

    @Test
    fun obtainedConsentOfAnOldFormVersionIsUpdatedSilently() {
        // A consent entry from form version 1, older than the server's FORM_VERSION.
        writeConsentValue("consent", """{"accepted":true,"version":1}""", cache())

        assertNull(update())

        assertEquals(ConsentStatus.Obtained, ConsentManager.status)
        assertTrue(ConsentManager.canShowAds())
        val stored = CacheLoader.loadCache(cache()).getJSONObject("consent")
        // The update rewrote the entry to FORM_VERSION and kept the acceptance.
        assertEquals(ConsentServer.FORM_VERSION, stored.getInt("version"))
        assertTrue(stored.getBoolean("accepted"))
    }

    @Test
    fun aFailingServerIsRetriedOnceThenTheUpdateFailsAsWithNoServer() {
        val attempts = AtomicInteger()
        val failing = scriptedServer { exchange ->
            attempts.incrementAndGet()
            // A 503 with -1 as the length sends only headers, with no body.
            exchange.sendResponseHeaders(503, -1)
        }

        val error = update()

        failing.stop(0)
        assertTrue(error is ConsentManagerError.InternalError)
        // Two requests: the first attempt and one retry.
        assertEquals(2, attempts.get())
        // A failed update leaves no consent information behind.
        assertNull(ConsentManager.consentInformation)
        // The host still points at the stopped server's port, so this update cannot connect and
        // ConnectException is the cause.
        assertTrue(update()?.cause is ConnectException)
    }

    @Test
    fun unknownOrMissingHeadersReadAsUnknownNoneAndNoUpdate() {
        val paths = mutableListOf<String>()
        // OBTAINED is a known status and SOMETIMES is not; X-Consent-Update: yes brings no extra
        // request, as the recorded paths show.
        val headers = mutableMapOf("X-ConsentStatus" to "OBTAINED", "X-Consent-Update" to "yes", "X-PrivacyOptionsStatus" to "SOMETIMES")
        val scripted = scriptedServer { exchange ->
            paths += exchange.requestURI.path
            headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            exchange.sendResponseHeaders(200, -1)
        }

        assertNull(update())
        assertEquals(
            ConsentInformationImpl(ConsentStatus.Obtained, PrivacyOptionsRequirementStatus.Unknown),
            ConsentManager.consentInformation
        )

        headers.clear()
        // A second round with no headers at all.
        assertNull(update())

        scripted.stop(0)
        assertEquals(
            ConsentInformationImpl(ConsentStatus.Unknown, PrivacyOptionsRequirementStatus.Unknown),
            ConsentManager.consentInformation
        )
        // Only check requests were made, one per update.
        assertEquals(listOf("/consent_manager/check", "/consent_manager/check"), paths)
    }
}
