/*
 * Exposes the consent API as a singleton. requestConsentInfoUpdate fetches consent information and
 * stores it in consentInformation. status, canShowAds and privacyOptionsRequirementStatus are read
 * from that stored value, so they report Unknown or false until an update succeeds. Form loading,
 * the privacy options form and revoking each launch work on a lazily created main-dispatcher
 * scope. The form paths read status only once a form is ready, so without a prior successful
 * update they end with FormPresentationNotRequired.
 */
package com.appodeal.consent

import android.app.Activity
import android.content.Context
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.form.GetConsentForm
import com.appodeal.consent.form.GetPrivacyOptionsForm
import com.appodeal.consent.logger.ConsentLogger
import com.appodeal.consent.networking.ConsentInformationLoader
import com.appodeal.consent.revoke.RevokeConsent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public object ConsentManager {

    /**
     * Created on first use; coroutines launched here run on Dispatchers.Main, so callbacks and
     * listeners invoked from them run on the main thread.
     */
    internal val mainScopeLazy: Lazy<CoroutineScope> = lazy { createMainScope() }

    /// Lazily created cache of the stored privacy preferences.
    private val privacyPreferencesLazy: Lazy<ConsentCache> = lazy { createPrivacyPreferences() }

    /**
     * Each access builds a new loader, and the form and revoke getters below do the same, so no
     * instance is reused between calls.
     */
    private val loadConsentInfo: ConsentInformationLoader
        get() = ConsentInformationLoader()

    private val privacyPreferences: ConsentCache
        get() = privacyPreferencesLazy.value

    private val getConsentForm: GetConsentForm
        get() = GetConsentForm()

    private val getPrivacyOptionsForm: GetPrivacyOptionsForm
        get() = GetPrivacyOptionsForm()

    private val revokeConsent: RevokeConsent
        get() = RevokeConsent()

    /**
     * Null until the first successful requestConsentInfoUpdate; each later success replaces it,
     * while a failure leaves the previous value in place.
     */
    internal var consentInformation: ConsentInformation? = null

    /// Debug settings
    @JvmStatic
    public var debugSettings: ConsentDebugSettings? = null
        set(value) {
            // The field is assigned before logging, so the log line reads back and shows the new
            // value.
            field = value
            // Log debug settings configuration
            ConsentLogger.log("[DebugSettings] - $debugSettings")
        }

    @JvmStatic
    public val status: ConsentStatus
        get() = consentInformation?.status ?: ConsentStatus.Unknown

    /**
     * True only for NotRequired or Obtained; Required and Unknown, including the state before any
     * update, both give false.
     */
    @JvmStatic
    public fun canShowAds(): Boolean =
        status == ConsentStatus.NotRequired || status == ConsentStatus.Obtained

    public val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
        @JvmStatic
        get() = consentInformation?.privacyOptionsRequirementStatus
            ?: PrivacyOptionsRequirementStatus.Unknown

    @JvmStatic
    public fun requestConsentInfoUpdate(
        parameters: ConsentUpdateRequestParameters,
        callback: ConsentInfoUpdateCallback,
    ) {
        mainScopeLazy.value.launch {
            loadConsentInfo
                .fetchConsentInformation(parameters, privacyPreferences)
                .onFailure { throwable ->
                    throwable.printStackTrace()
                    // Errors that are not already ConsentManagerError are wrapped as InternalError
                    // with the original message and cause, so the callback always receives a
                    // ConsentManagerError.
                    val error = throwable as? ConsentManagerError
                        ?: ConsentManagerError.InternalError(throwable.message, throwable)
                    callback.onFailed(error)
                }
                .onSuccess { consentInformation ->
                    ConsentManager.consentInformation = consentInformation
                    callback.onUpdated()
                }
        }
    }

    @JvmStatic
    public fun load(
        context: Context,
        successListener: OnConsentFormLoadSuccessListener,
        failureListener: OnConsentFormLoadFailureListener,
    ) {
        mainScopeLazy.value.launch {
            getConsentForm(context, failureListener, successListener)
        }
    }

    @JvmStatic
    public fun loadAndShowConsentFormIfRequired(
        activity: Activity,
        dismissedListener: OnConsentFormDismissedListener,
    ) {
        // Loading uses the application context, but showing uses the activity; a load failure
        // reaches the dismissed listener as its error rather than a separate failure callback.
        load(
            activity.applicationContext,
            successListener = { consentForm -> showFormIfRequired(activity, dismissedListener, consentForm) },
            failureListener = { loadAndPresentError -> dismissWithError(dismissedListener, loadAndPresentError) }
        )
    }

    @JvmStatic
    public fun showPrivacyOptionsForm(
        activity: Activity,
        listener: OnConsentFormDismissedListener,
    ) {
        // A pending consent requirement takes precedence, so the consent form flow runs instead of
        // the privacy options form.
        if (status == ConsentStatus.Required) {
            loadAndShowConsentFormIfRequired(activity, listener)
            return
        }

        // Unknown and NotRequired both end here, with the listener called synchronously before any
        // coroutine is launched.
        if (privacyOptionsRequirementStatus != PrivacyOptionsRequirementStatus.Required) {
            listener.onConsentFormDismissed(
                ConsentManagerError.FormPresentationNotRequired
            )
            return
        }

        mainScopeLazy.value.launch {
            getPrivacyOptionsForm(activity, listener)
        }
    }

    @JvmStatic
    public fun revoke(context: Context) {
        // Only delegates to revokeConsent; this method does not clear the consentInformation held
        // here.
        mainScopeLazy.value.launch {
            revokeConsent(context)
        }
    }

    private fun createMainScope(): CoroutineScope {
        return CoroutineScope(Dispatchers.Main)
    }

    private fun createPrivacyPreferences(): ConsentCache {
        return ConsentCache()
    }

    private fun showFormIfRequired(
        activity: Activity,
        listener: OnConsentFormDismissedListener,
        consentForm: ConsentForm
    ) {
        // Status is read when the form has loaded, not when loading began; for example, Unknown
        // before any update leads to FormPresentationNotRequired instead of showing the form.
        if (status == ConsentStatus.Required) {
            consentForm.show(activity, listener)
        } else {
            listener.onConsentFormDismissed(
                ConsentManagerError.FormPresentationNotRequired
            )
        }
    }

    private fun dismissWithError(
        listener: OnConsentFormDismissedListener,
        loadAndPresentError: ConsentManagerError
    ) {
        listener.onConsentFormDismissed(loadAndPresentError)
    }

}
