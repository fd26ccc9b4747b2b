/*
 * Shows the UMP privacy options form, but only when the given activity is neither finishing nor
 * destroyed. notifyDismissed logs and maps the dismissal result. If the activity is not alive, UMP
 * is not called and the listener gets ActivityIsDestroyedError.
 */
package com.appodeal.consent.ump

import android.app.Activity
import com.appodeal.consent.ConsentForm
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.OnConsentFormDismissedListener
import com.appodeal.consent.logger.ConsentLogger
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * A null error passes through as null, meaning the form closed without an error.
 */
private fun notifyDismissed(
    listener: OnConsentFormDismissedListener?,
    error: FormError?,
) {
    ConsentLogger.d("[UMP] UmpPrivacyOptionsForm - onConsentFormDismissed: $error")
    listener?.onConsentFormDismissed(error?.toConsentManagerError())
}

internal class UmpPrivacyOptionsForm : ConsentForm {

    override fun show(activity: Activity, onConsentFormDismissedListener: OnConsentFormDismissedListener?) {
        activity.takeIf { !it.isFinishing && !it.isDestroyed }?.let { aliveActivity ->
            ConsentLogger.d("[UMP] UmpPrivacyOptionsForm - show")
            UserMessagingPlatform.showPrivacyOptionsForm(aliveActivity) {
                notifyDismissed(onConsentFormDismissedListener, it)
            }
        } ?: run {
            val reason = "Privacy options form cannot be shown: $activity is not alive"
            // apply logs the error and returns it unchanged, and let then hands it to the
            // listener.
            ConsentManagerError.ActivityIsDestroyedError(reason).apply {
                ConsentLogger.d("[UMP] UmpPrivacyOptionsForm - $reason", this)
            }.let {
                onConsentFormDismissedListener?.onConsentFormDismissed(it)
            }
        }
    }
}
