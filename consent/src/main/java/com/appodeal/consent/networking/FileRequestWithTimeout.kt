/*
 * Sends the consent info request, saves the response body to a file and turns the response headers
 * into an InfoUpdateResponse. Building the body and the HTTP call both run inside one coroutine
 * timeout. A failure from the HTTP call, an exception while reading headers and the timeout itself
 * are all passed to retryRequest with the fallback request and endpoint rather than returned
 * directly.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.network.NetworkResponseHandler
import com.appodeal.ads.network.enqueue
import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.PrivacyOptionsRequirementStatus
import com.appodeal.consent.logger.ConsentLogger
import kotlinx.coroutines.withTimeoutOrNull

internal class FileRequestWithTimeout(
    private val request: FileRequest,
    private val fallbackRequest: FileRequest
) {
    /**
     * In milliseconds; it bounds the body building and the enqueue call together, not only the
     * network wait.
     */
    private val timeoutInMillis: Long = 20000

    suspend fun run(): Result<InfoUpdateResponse> {
        // Built once, before the timeout starts, so the same string reaches every retryRequest
        // call and the timeout message.
        val endpoint = "${request.file.host}/${fallbackRequest.path}"
        return withTimeoutOrNull(timeoutInMillis) {
            val body = request.bodyBuilder.requestConsentInfo().toBytes()
            ConsentLogger.log("$TAG Request body size to ${request.path}: ${body.size} bytes.")
            val httpResultFile = request.file.enqueue(
                request.method,
                request.path,
                body,
                5000L,
                20000L,
                NetworkResponseHandler.SaveToFile(request.outputFilePath)
            )
            // mapCatching turns an exception thrown while reading headers into a failure, which
            // then takes the retry path below.
            val consentInfoUpdateResult = httpResultFile.mapCatching { fileResult ->
                val headers = fileResult.headers
                // Only the first value of each header is read; a missing header or a name matching
                // no entry falls back to Unknown, or to None for the CMP type.
                val consentStatusName = headers["X-ConsentStatus"]?.firstOrNull()
                val consentStatus = ConsentStatus.entries.firstOrNull { it.statusName == consentStatusName }
                    ?: ConsentStatus.Unknown
                val cmpTypeName = headers["X-CMP-Type"]?.firstOrNull()
                val cmpType = CmpType.entries.firstOrNull { it.typeName == cmpTypeName }
                    ?: CmpType.None
                // Exact, case-sensitive match: a value of "TRUE", or no header, gives false.
                val requestUpdate = headers["X-Consent-Update"]?.firstOrNull() == "true"
                val privacyOptionsStatusName = headers["X-PrivacyOptionsStatus"]?.firstOrNull()
                val privacyOptionsStatus = PrivacyOptionsRequirementStatus.entries
                    .firstOrNull { it.statusName == privacyOptionsStatusName }
                    ?: PrivacyOptionsRequirementStatus.Unknown
                InfoUpdateResponse(
                    consentStatus,
                    cmpType,
                    requestUpdate,
                    privacyOptionsStatus
                )
            }
            consentInfoUpdateResult.exceptionOrNull()?.let {
                retryRequest(
                    endpoint,
                    fallbackRequest,
                    it
                )
            } ?: consentInfoUpdateResult
        } ?: run {
            // Reached when withTimeoutOrNull returns null, which happens when the time limit runs
            // out, because the block's elvis always ends in a Result.
            retryRequest(
                endpoint,
                fallbackRequest,
                ConsentManagerError.TimeoutError("$TAG Request timeout: $timeoutInMillis. $endpoint")
            )
        }
    }

    companion object {
        private const val TAG = "[FileRequest] -"
    }
}
