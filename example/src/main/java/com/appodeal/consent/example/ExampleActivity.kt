/*
 * Each action reports through say and hands control on through its then callback, which lets a
 * driver chain the actions in order. openConsentScreen instead works through ConsentActivity's
 * static fields, which must be set before the activity starts.
 */
package com.appodeal.consent.example

import android.app.Activity
import android.content.Intent
import com.appodeal.consent.ConsentDebugGeography
import com.appodeal.consent.ConsentDebugSettings
import com.appodeal.consent.ConsentInfoUpdateCallback
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.view.ConsentActivity
import com.appodeal.consent.view.ConsentView

/**
 * The host app's side of the library: it updates the consent information, shows the consent form
 * when it is required, offers the privacy options form and revoke, and opens the consent screen.
 * Every result is printed.
 */
class ExampleActivity : Activity() {

    fun updateConsent(then: () -> Unit) {
        // Replaces the debug settings on every call, with EEA and no device ids.
        ConsentManager.debugSettings = ConsentDebugSettings(ConsentDebugGeography.EEA)
        ConsentManager.requestConsentInfoUpdate(
            ConsentUpdateRequestParameters(this, "example-app-key", "example", "1.0"),
            object : ConsentInfoUpdateCallback {
                override fun onUpdated() {
                    say("Consent info updated: status ${ConsentManager.status}, privacy options ${ConsentManager.privacyOptionsRequirementStatus}")
                    then()
                }

                // On failure then is never called, so a chain built on it stops here.
                override fun onFailed(error: ConsentManagerError) = say("Consent info update failed: $error")
            }
        )
    }

    fun showConsentFormIfRequired(then: () -> Unit) {
        // then runs whether or not the form reported an error, so the chain goes on either way.
        ConsentManager.loadAndShowConsentFormIfRequired(this) { error ->
            say("Consent form dismissed, error: $error")
            then()
        }
    }

    fun showPrivacyOptions(then: () -> Unit) {
        ConsentManager.showPrivacyOptionsForm(this) { error ->
            say("Privacy options form dismissed, error: $error")
            then()
        }
    }

    fun printStatus() = say("Status ${ConsentManager.status}, can show ads ${ConsentManager.canShowAds()}")

    fun revoke() {
        ConsentManager.revoke(this)
        say("Consent revoked")
    }

    /** The close button of the screen's view finishes the screen. */
    fun openConsentScreen() {
        // ConsentActivity reads these static fields when it starts, so they are set before
        // startActivity; a second call replaces the earlier view and listeners.
        ConsentActivity.currentView = ConsentView(this)
        ConsentActivity.onShowListener = { screen ->
            say("Consent screen shown")
            ConsentActivity.currentView?.closeButton?.setOnClickListener { screen.finish() }
        }
        ConsentActivity.onCloseListener = { say("Consent screen closed") }
        startActivity(Intent(this, ConsentActivity::class.java))
    }

    private fun say(message: String) = println("[Example] $message")
}
