/*
 * Describes a POST file request: the endpoint path, the builder whose consent info becomes the
 * body, and the local path where FileRequestWithTimeout saves the response.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.network.HttpClient
import com.appodeal.ads.network.retry.Retriable
import com.appodeal.ads.network.retry.RetryProvider

// Retry behaviour is delegated to the retry provider.
internal class FileRequest(
    val path: String,
    val bodyBuilder: ConsentInfoRequester,
    val outputFilePath: String,
    retryProvider: RetryProvider = RetryProvider()
) : Retriable by retryProvider {
    val method = HttpClient.Method.POST
    val file = HttpClient.File
}
