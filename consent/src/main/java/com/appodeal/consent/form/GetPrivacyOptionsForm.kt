/*
 * Works like GetConsentForm, but a loaded form is shown at once on the given activity. As a
 * result, both a load failure and the form's later dismissal reach the single dismissed listener.
 */
package com.appodeal.consent.form

import android.app.Activity
import com.appodeal.consent.ConsentForm
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.OnConsentFormDismissedListener
import com.appodeal.consent.asConsentManagerError
import com.appodeal.consent.cache.ConsentCache

/** Loads and shows the privacy options form; a load error goes to the listener. */
internal class GetPrivacyOptionsForm {

    suspend operator fun invoke(activity: Activity, listener: OnConsentFormDismissedListener) {
        PrivacyOptionsFormSource().loadPrivacyOptionsForm(activity, ConsentCache(), ConsentManager.consentInformation)
            .onSuccess { (it as ConsentForm).show(activity, listener) }
            .onFailure { listener.onConsentFormDismissed(it.asConsentManagerError()) }
    }
}
