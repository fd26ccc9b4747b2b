/*
 * Contract for loading and showing a consent form: a load ends in the success listener with a form
 * or in the failure listener with an error, and showing reports back through the dismissed
 * listener.
 */
package com.appodeal.consent

import android.app.Activity

/**
 * A loaded form; [show] reports its dismissal, or why it could not be shown, to the listener.
 */
public interface ConsentForm {
    /**
     * A null listener hears nothing, even when FormHost has no WebView to show.
     */
    public fun show(activity: Activity, listener: OnConsentFormDismissedListener?)
}

public fun interface OnConsentFormLoadSuccessListener {
    public fun onConsentFormLoadSuccess(consentForm: ConsentForm)
}

public fun interface OnConsentFormLoadFailureListener {
    public fun onConsentFormLoadFailure(error: ConsentManagerError)
}

/** A null error means the form was dismissed normally. */
public fun interface OnConsentFormDismissedListener {
    public fun onConsentFormDismissed(error: ConsentManagerError?)
}
