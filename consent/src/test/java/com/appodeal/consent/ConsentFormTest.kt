/*
 * Robolectric tests of the form flows. They cover loading the library's form into a WebView, the
 * page-load rule in FormWebViewClient, the page acting through PageInterface, the UMP flow, and
 * the error paths. Tests play the page's script by calling PageInterface methods directly, then
 * idle the main looper until the posted dismissal lands in dismissals. Most tests first run an
 * update against the test server with a chosen geography, so ConsentManager's status decides which
 * form appears.
 */
package com.appodeal.consent

import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.appodeal.consent.cache.ConsentFormStorage
import com.appodeal.consent.cache.PrivacyFormStorage
import com.appodeal.consent.form.FormHost
import com.appodeal.consent.form.FormWebViewClient
import com.appodeal.consent.form.PrivacyOptionsFormFactory
import com.appodeal.consent.networking.CacheLoader
import com.appodeal.consent.networking.writeConsentValue
import com.appodeal.consent.ump.UmpPrivacyOptionsForm
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class ConsentFormTest : ConsentTestBase() {

    /**
     * Each dismissal callback appends here, with null for a normal close, so tests count entries
     * to know a callback ran and check each one by index.
     */
    private val dismissals = mutableListOf<ConsentManagerError?>()

    private fun shownWebView(): WebView {
        // Walks the latest dialog's content: its first child is a ViewGroup whose first child is
        // the form's WebView, so any change to the dialog's layout breaks this helper.
        val content = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!
        return (content.getChildAt(0) as ViewGroup).getChildAt(0) as WebView
    }

    /**
     * Fetches the object registered under JS_INTERFACE, so the test can call what the page's
     * script would.
     */
    private fun page(webView: WebView) =
        shadowOf(webView).getJavascriptInterface(FormHost.JS_INTERFACE) as FormHost.PageInterface

    @Test
    fun loadGivesTheCachedFormInAWebViewOpenWhenConsentIsRequired() {
        // EEA makes the server require consent, so the form loads with open=true.
        server.geography = "EEA"
        update()
        var loaded: ConsentForm? = null

        // The failure listener rethrows, so a load error shows up as an exception instead of the
        // 20-second timeout.
        ConsentManager.load(context, { loaded = it }, { throw it })
        idleUntil { loaded != null }

        val webView = (loaded as FormHost).webView!!
        val formFile = ConsentFormStorage.fileReader.findFilePath(context)
        assertEquals("file://$formFile?open=true", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun onlyAFailedPageNotAFailedImageFailsTheFormLoad() {
        fun loadFailing(mainFrame: Boolean): Result<Unit> = runBlocking {
            suspendCancellableCoroutine { continuation ->
                val host = PrivacyOptionsFormFactory.createConsentForm(cache(), true)
                val client = FormWebViewClient(AtomicBoolean(false), host, "file://form", continuation)
                val webView = WebView(context)
                client.onReceivedError(webView, object : WebResourceRequest {
                    override fun getUrl() = Uri.parse("file://form/logo.png")
                    override fun isForMainFrame() = mainFrame
                    override fun isRedirect() = false
                    override fun hasGesture() = false
                    override fun getMethod() = "GET"
                    override fun getRequestHeaders() = emptyMap<String, String>()
                }, object : WebResourceError() {
                    override fun getErrorCode() = WebViewClient.ERROR_FILE_NOT_FOUND
                    override fun getDescription() = "not found"
                })
                // Sent after the error on purpose: after a sub-resource error this finish resumes
                // with success, and after a main-frame error it is ignored.
                client.onPageFinished(webView, "file://form")
            }
        }

        assertTrue(loadFailing(mainFrame = false).isSuccess)
        assertTrue(loadFailing(mainFrame = true).exceptionOrNull() is ConsentManagerError.FormNotReadyError)
    }

    @Test
    fun theRequiredFormIsShownAndThePageAnswerObtainsAndStoresConsent() {
        server.geography = "EEA"
        update()

        ConsentManager.loadAndShowConsentFormIfRequired(activity) { dismissals += it }
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val webView = shownWebView()
        val page = page(webView)
        assertTrue(page.appInfo().contains("\"name\""))
        // Nothing is stored yet, so the page sees an empty object.
        assertEquals("{}", page.consent())
        page.log("shown")
        // The final update runs with this entry stored and still yields Obtained.
        page.save("consent", """{"accepted":true,"version":2}""")
        // The dismissal is handled on the main thread, so the test idles until it arrives.
        page.dismiss(true)
        idleUntil { dismissals.isNotEmpty() }

        // A normal close gives one null error, hides the dialog and destroys the WebView, and the
        // page's log line appears under the ConsentManager tag.
        assertEquals(listOf<ConsentManagerError?>(null), dismissals)
        assertEquals(ConsentStatus.Obtained, ConsentManager.status)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertTrue(ShadowLog.getLogsForTag("ConsentManager").any { it.msg.startsWith("ConsentForm: shown") })
        update()
        assertEquals(ConsentStatus.Obtained, ConsentManager.status)
    }

    @Test
    fun thePrivacyOptionsFormShowsThePreloadedPageAndLeavesTheStatus() {
        server.geography = "REGULATED_US_STATE"
        // A refusal is stored before the update, yet the test expects Obtained consent and
        // Required privacy options, and dismissing the privacy form changes neither.
        writeConsentValue("consent", """{"accepted":false,"version":2}""", cache())
        update()
        // The privacy form is preloaded after the update's callback, so the test waits for its
        // file before showing the form.
        idleUntil { PrivacyFormStorage.fileReader.findFilePath(context) != null }

        ConsentManager.showPrivacyOptionsForm(activity) { dismissals += it }
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val webView = shownWebView()
        val formFile = PrivacyFormStorage.fileReader.findFilePath(context)
        assertEquals("file://$formFile?open=true", shadowOf(webView).lastLoadedUrl)
        page(webView).dismiss(true)
        idleUntil { dismissals.isNotEmpty() }

        assertEquals(listOf<ConsentManagerError?>(null), dismissals)
        assertEquals(ConsentStatus.Obtained, ConsentManager.status)
        assertEquals(PrivacyOptionsRequirementStatus.Required, ConsentManager.privacyOptionsRequirementStatus)
    }

    @Test
    fun umpFormsAreShownThroughTheUmpSdk() {
        server.cmpType = "UMP"
        // EEA is used as a debug geography, and both UMP calls are expected to end with a null
        // dismissal.
        registerDebugGeography(ConsentDebugGeography.EEA)
        update()

        ConsentManager.loadAndShowConsentFormIfRequired(activity) { dismissals += it }
        idleUntil { dismissals.size == 1 }
        assertEquals(ConsentStatus.Obtained, ConsentManager.status)

        ConsentManager.showPrivacyOptionsForm(activity) { dismissals += it }
        idleUntil { dismissals.size == 2 }
        assertEquals(listOf<ConsentManagerError?>(null, null), dismissals)
    }

    @Test
    fun formErrorPaths() {
        // No information yet, and information without a cached form file.
        ConsentManager.loadAndShowConsentFormIfRequired(activity) { dismissals += it }
        idleUntil { dismissals.size == 1 }
        ConsentManager.consentInformation =
            ConsentInformationImpl(ConsentStatus.NotRequired, PrivacyOptionsRequirementStatus.Required)
        ConsentManager.showPrivacyOptionsForm(activity) { dismissals += it }
        idleUntil { dismissals.size == 2 }
        // Both paths end in FormCacheError rather than an exception.
        assertTrue(dismissals.all { it is ConsentManagerError.FormCacheError })

        // Privacy options not required; with Required consent the consent form is shown instead.
        ConsentManager.consentInformation =
            ConsentInformationImpl(ConsentStatus.NotRequired, PrivacyOptionsRequirementStatus.NotRequired)
        ConsentManager.showPrivacyOptionsForm(activity) { dismissals += it }
        // This error arrives synchronously, so index 2 is read with no idling.
        assertEquals(ConsentManagerError.FormPresentationNotRequired, dismissals[2])
        server.geography = "EEA"
        update()
        ConsentManager.showPrivacyOptionsForm(activity) { dismissals += it }
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val consentFormFile = ConsentFormStorage.fileReader.findFilePath(context)
        // The URL shown names the consent form file, not the privacy form file.
        assertEquals("file://$consentFormFile?open=true", shadowOf(shownWebView()).lastLoadedUrl)

        // A second form while one shows; then the page reports an error.
        ConsentManager.loadAndShowConsentFormIfRequired(activity) { dismissals += it }
        idleUntil { dismissals.size == 4 }
        assertEquals(ConsentManagerError.FormAlreadyShown, dismissals[3])
        page(shownWebView()).error("page broke")
        idleUntil { dismissals.size == 5 }
        // The page's error ends the form with InternalError, keeps consent Required and leaves
        // storage empty.
        assertTrue(dismissals[4] is ConsentManagerError.InternalError)
        assertEquals(ConsentStatus.Required, ConsentManager.status)
        assertEquals("{}", CacheLoader.loadCache(cache()).toString())

        // A finishing activity can't host a form.
        activity.finish()
        // Called on UmpPrivacyOptionsForm directly; its error arrives synchronously, before any
        // idling.
        UmpPrivacyOptionsForm().show(activity) { dismissals += it }
        assertTrue(dismissals[5] is ConsentManagerError.ActivityIsDestroyedError)
    }
}
