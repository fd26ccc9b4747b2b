/*
 * Drives ExampleActivity step by step. Each action bumps step in its callback, and the test idles
 * the main looper until step moves or a dialog shows. Accept is pressed through the page's
 * JavaScript interface. The order is update, consent form, privacy options, revoke, update again,
 * then the consent screen closed by its button. main runs the test directly and exits 0 or 1 by
 * its result.
 */
package com.appodeal.consent.example

import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.appodeal.ads.network.HttpClient
import com.appodeal.consent.view.ConsentActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import stubs.ConsentServer

/**
 * Runs [ExampleActivity] under Robolectric, against the consent server stand-in named by
 * -Dconsent.host or else one started here (geography EEA). Robolectric runs no page, so this plays
 * the form page: it calls the page's JavaScript interface as the page's buttons would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebView::class])
class ExampleRun {

    @Test
    fun run() {
        // A missing or blank consent.host property starts a local server instead.
        val server = System.getProperty("consent.host").orEmpty().ifEmpty { ConsentServer(geography = "EEA").start().url }
        HttpClient.File.host = server
        val app = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        var step = 0

        app.updateConsent { step++ }
        idleUntil { step == 1 }
        app.showConsentFormIfRequired { step++ }
        // Either a dialog is showing, or the form was not required and the callback already ran,
        // in which case pressAccept returns at once.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true || step == 2 }
        pressAccept()
        idleUntil { step == 2 }
        app.printStatus()

        app.showPrivacyOptions { step++ }
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true || step == 3 }
        pressAccept()
        idleUntil { step == 3 }
        app.printStatus()

        app.revoke()
        // Revoke has no callback, so the run just idles a second for its work to settle.
        idleFor(1_000)
        app.updateConsent { step++ }
        idleUntil { step == 4 }

        app.openConsentScreen()
        val screen = Robolectric.buildActivity(ConsentActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        ConsentActivity.currentView!!.closeButton.performClick()
        // destroy runs only if the close click put the screen into finishing; destroying it is
        // what fires onCloseListener.
        if (screen.get().isFinishing) screen.destroy()
    }

    /** Accept on the page that the latest dialog shows, when it shows one. */
    private fun pressAccept() {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return
        // Expects the content view's first child to be a card whose first child is the WebView;
        // another layout breaks these casts.
        val card = dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val webView = shadowOf(card.getChildAt(0) as WebView)
        println("[Page] ${webView.lastLoadedUrl.substringAfterLast('/')} shown; pressing Accept")
        val page = webView.getJavascriptInterface("formHost")
        // The interface is reached by reflection, so renaming save or dismiss, or changing their
        // parameter types, fails only at run time.
        page.javaClass.getMethod("save", String::class.java, String::class.java)
            .invoke(page, "consent", """{"accepted":true,"version":${ConsentServer.FORM_VERSION}}""")
        page.javaClass.getMethod("dismiss", Boolean::class.java).invoke(page, true)
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        // Polls in 10 ms idles for up to 30 seconds; the final check throws if the condition never
        // held.
        while (!condition() && System.currentTimeMillis() < deadline) idleFor(10)
        check(condition()) { "the example stopped waiting" }
    }

    private fun idleFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }
}

/** Robolectric runs no page: this WebView finishes each page load at once, as a browser would. */
@Implements(WebView::class)
class PageLoadingWebView : ShadowWebView() {
    init {
        // Runs the successful page-load callbacks as each WebView is created, before any URL is
        // loaded.
        performSuccessfulPageLoadClientCallbacks()
    }
}

fun main() {
    val result = JUnitCore.runClasses(ExampleRun::class.java)
    result.failures.forEach { println(it.trace) }
    System.exit(if (result.wasSuccessful()) 0 else 1)
}
