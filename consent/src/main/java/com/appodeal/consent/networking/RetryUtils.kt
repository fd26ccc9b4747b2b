/*
 * Runs a FileRequest on the IO dispatcher and offers one extra attempt after a failure.
 * performRequest passes the same request as both arguments of FileRequestWithTimeout and returns
 * its Result. retryRequest calls performRequest again only when the request is Retriable and its
 * retry provider allows it. Otherwise it returns the given error as a failure, and phase appears
 * only in the log line.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.ext.asFailure
import com.appodeal.ads.network.retry.Retriable
import com.appodeal.consent.logger.ConsentLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun performRequest(fileRequest: FileRequest): Result<InfoUpdateResponse> {
    return withContext(Dispatchers.IO) {
        FileRequestWithTimeout(fileRequest, fileRequest).run()
    }
}

internal suspend fun retryRequest(
    phase: String,
    fileRequest: FileRequest,
    error: Throwable
): Result<InfoUpdateResponse> {
    return if (fileRequest is Retriable && fileRequest.retryProvider.isRetryEnabled()) {
        ConsentLogger.error("[FileRequest] - Applying retry logic (Failed at $phase)")
        performRequest(fileRequest)
    } else {
        error.asFailure()
    }
}
