// Stand-in for the UMP SDK (com.google.android.ump), which no registry here serves: only the
// members this library calls. Its consent state lives in the process; nothing is shown on screen.
package com.google.android.ump

import android.app.Activity
import android.content.Context

object UserMessagingPlatform {

    private val consentInformation = StandInConsentInformation()

    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    fun loadConsentForm(
        context: Context,
        successListener: OnConsentFormLoadSuccessListener,
        failureListener: OnConsentFormLoadFailureListener,
    ) {
        // Loading always succeeds at once; the UMP SDK fetches the form over the network and can
        // call failureListener.
        successListener.onConsentFormLoadSuccess(ConsentForm { _, listener -> consentInformation.formShown(listener) })
    }

    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        consentInformation.formShown(listener)
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }
}
