/*
 * Turns the UMP consent-info update failure callback into an exception for the coroutine waiting
 * on the update, after logging the FormError.
 */
package com.appodeal.consent.ump

import com.appodeal.consent.logger.ConsentLogger
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class ConsentInfoUpdateFailureListener(
    private val continuation: CancellableContinuation<ConsentInformation>
) : ConsentInformation.OnConsentInfoUpdateFailureListener {
    override fun onConsentInfoUpdateFailure(umpError: FormError) {
        ConsentLogger.d("[UMP] OnConsentInfoUpdateFailureListener: $umpError")
        // The waiting call throws a TimeoutError, RequestError or InternalError.
        continuation.resumeWithException(umpError.toConsentManagerError())
    }
}
