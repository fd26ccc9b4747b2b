// Stand-in for the UMP SDK's ConsentForm (see UserMessagingPlatform.kt).
package com.google.android.ump

import android.app.Activity

fun interface ConsentForm {
    fun show(activity: Activity, listener: OnConsentFormDismissedListener)

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}
