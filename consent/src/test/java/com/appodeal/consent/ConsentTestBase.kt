/*
 * Shared Robolectric setup for the consent tests. Each test instance starts its own test server,
 * points the library's HTTP host at it, builds a fresh activity and clears the singleton state the
 * library keeps between tests. Helpers run an update to its end, poll the main looper until a
 * condition holds, register a debug geography and swap in a scripted server. WebViews are shadowed
 * so that every page load reports success.
 */
package com.appodeal.consent

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.webkit.WebView
import com.appodeal.ads.network.HttpClient
import stubs.ConsentServer
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.debug.DebugSettingsLoader
import com.google.android.ump.UserMessagingPlatform
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Each test gets the consent server stand-in, the library pointed at it, and an activity. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebView::class])
abstract class ConsentTestBase {

    val context = RuntimeEnvironment.getApplication()!!
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which tearDown
     * stops.
     */
    val server = ConsentServer().start()
    lateinit var activity: Activity

    @Before
    fun setUp() {
        HttpClient.File.host = server.url
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Clears the state that ConsentManager and the UMP SDK keep across tests, so one test's
        // results do not leak into the next.
        ConsentManager.consentInformation = null
        ConsentManager.debugSettings = null
        UserMessagingPlatform.getConsentInformation(context).reset()
    }

    @After
    fun tearDown() = server.stop()

    fun idleUntil(condition: () -> Boolean) {
        // A 20 000 ms deadline makes check throw IllegalStateException instead of hanging; each
        // pass runs the posted main-thread work, then sleeps 10 ms so background work can advance.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs requestConsentInfoUpdate to its end; returns the error it failed with, or null. */
    fun update(): ConsentManagerError? {
        var done = false
        var failure: ConsentManagerError? = null
        // The age tag is left null, so the request body carries no tagForUnderAgeOfConsent key.
        ConsentManager.requestConsentInfoUpdate(
            ConsentUpdateRequestParameters(activity, "app-key", "sdk", "1.0"),
            object : ConsentInfoUpdateCallback {
                override fun onUpdated() {
                    done = true
                }

                override fun onFailed(error: ConsentManagerError) {
                    failure = error
                    done = true
                }
            }
        )
        idleUntil { done }
        return failure
    }

    /** A debuggable build on this device, registered for [geography]. */
    fun registerDebugGeography(geography: ConsentDebugGeography) {
        // Marks the app debuggable and lists this device's id, hashed by DebugSettingsLoader, so
        // the settings match this device.
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        ConsentManager.debugSettings = ConsentDebugSettings(geography, listOf(DebugSettingsLoader.getHashedDeviceId(context)))
    }

    internal fun cache() = ConsentCache().also { it.prepare(context) }

    /** A server on this machine that answers every request with [answer]. */
    fun scriptedServer(answer: (HttpExchange) -> Unit): HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // The server binds a free loopback port, because port 0 was asked for, and closes each
            // exchange after the answer, even one that sent only headers.
            createContext("/") { exchange -> answer(exchange).also { exchange.close() } }
            start()
            // Later updates go to this server until another host is set; the caller must stop it.
            HttpClient.File.host = "http://127.0.0.1:${address.port}"
        }
}

/** Robolectric runs no page: this WebView finishes each page load at once, as a browser would. */
@Implements(WebView::class)
class PageLoadingWebView : ShadowWebView() {
    init {
        // Makes each shadow WebView report a successful load, so FormWebViewClient's
        // onPageFinished runs and FormHost.load returns.
        performSuccessfulPageLoadClientCallbacks()
    }
}
