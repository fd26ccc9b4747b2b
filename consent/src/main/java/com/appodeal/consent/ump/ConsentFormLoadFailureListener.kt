/*
 * Bridges the UMP form-load failure callback into a suspended coroutine. The error is logged,
 * mapped to a ConsentManagerError and thrown from the awaiting call, so the caller gets an
 * exception rather than a failed Result.
 */
package com.appodeal.consent.ump

import com.appodeal.consent.logger.ConsentLogger
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class ConsentFormLoadFailureListener(
    private val continuation: CancellableContinuation<Result<Unit>>,
) : UserMessagingPlatform.OnConsentFormLoadFailureListener {
    override fun onConsentFormLoadFailure(umpError: FormError) {
        ConsentLogger.d("[UMP] UmpConsentForm - OnConsentFormLoadFailureListener: $umpError")
        continuation.resumeWithException(umpError.toConsentManagerError())
    }
}
