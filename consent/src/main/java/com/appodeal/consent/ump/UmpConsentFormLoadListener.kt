/*
 * Adapts the UMP SDK's load-success callback to the suspended UMP form load. The loaded form is
 * first written into the UmpConsentForm wrapper, and only then does the waiting coroutine resume
 * with success. Only success is handled here, so a failed load must resume the continuation
 * somewhere else or the load waits until it is cancelled.
 */
package com.appodeal.consent.ump

import android.util.Log
import com.appodeal.ads.ext.asSuccess
import com.appodeal.consent.logger.ConsentLogger
import com.google.android.ump.ConsentForm
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completes a suspended UMP form load by storing the loaded form and resuming with success.
 */
internal class UmpConsentFormLoadListener(
    private val umpConsentForm: UmpConsentForm,
    private val continuation: CancellableContinuation<Result<Unit>>,
) : UserMessagingPlatform.OnConsentFormLoadSuccessListener {

    override fun onConsentFormLoadSuccess(consentForm: ConsentForm) {
        // The form is stored before resuming, so code that runs after the resume finds it already
        // set.
        umpConsentForm.consentForm = consentForm
        ConsentLogger.log("[UMP] UmpConsentForm - OnConsentFormLoadSuccessListener", null, Log.ERROR)
        continuation.resume(Unit.asSuccess())
    }
}
