/*
 * Maps a UMP FormError to the SDK's error types by error code. Each result carries the UMP message
 * and the code.
 */
package com.appodeal.consent.ump

import com.appodeal.consent.ConsentManagerError
import com.google.android.ump.FormError

internal fun FormError.toConsentManagerError(): ConsentManagerError {
    return when (errorCode) {
        FormError.ErrorCode.TIME_OUT -> ConsentManagerError.TimeoutError("[UMP] FormError: $message. Code: $errorCode")
        FormError.ErrorCode.INTERNET_ERROR -> ConsentManagerError.RequestError(
            "[UMP] FormError: $message. Code: $errorCode"
        )

        else -> ConsentManagerError.InternalError("[UMP] FormError: $message. Code: $errorCode")
    }
}
