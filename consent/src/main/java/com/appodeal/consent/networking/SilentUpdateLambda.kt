/*
 * Runs one silent consent sync: it builds a JSON body from app info, the cached consent and a
 * fixed version string, posts it, then writes each returned consent entry into the same cache. The
 * cache is read before the request and written only after a usable response arrives. Disk work
 * runs on the IO dispatcher, and every step sits inside runCatching, so callers get a single
 * Result.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.ads.network.HttpClient
import com.appodeal.ads.network.NetworkResponseHandler
import com.appodeal.ads.network.enqueue
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.cache.PrivacyFormFileWriter
import com.appodeal.consent.logger.ConsentLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Performs a silent consent update: sends the app info and the cached consent
 * to the server and stores the returned consent entries in the local cache,
 * without showing any UI.
 *
 * Any failure is returned as a failed [Result].
 *
 * Request: app + consent + ver
 * Response: { consent: { [key]: object } }
 */
internal class SilentUpdateLambda(
    private val cache: ConsentCache,
    private val context: Context,
    private val updateParams: ConsentUpdateRequestParameters,
) {

    suspend operator fun CoroutineScope.invoke() = runCatching {
        withContext(Dispatchers.IO) {
            PrivacyFormFileWriter(cache, context)
        }

        val requestBody = buildRequestBody()
        val bodyString = requestBody.toString()
        val bodyBytes = bodyString.toByteArray()

        ConsentLogger.log("[SilentUpdate] - Request body size: ${bodyBytes.size} bytes")

        // getOrThrow turns a failed network result into an exception, which runCatching then
        // returns as a failure.
        val response = HttpClient.File.enqueue(
            HttpClient.Method.POST,
            "consent_manager/update",
            bodyBytes,
            5000L,
            20000L,
            NetworkResponseHandler.ParseToJson,
        ).getOrThrow()

        val responseJson = response.json
        // optJSONObject yields null when "consent" is absent or is not an object, and both cases
        // end in InternalError.
        val consentJson = responseJson?.optJSONObject("consent")
            ?: throw ConsentManagerError.InternalError("Empty consent in /update response")

        ConsentLogger.log("[SilentUpdate] - Received ${consentJson.length()} consent keys")

        // toList forces every getJSONObject call before the first write. If any value is not an
        // object, a JSONException fails the whole update with nothing written.
        consentJson.keys().asSequence()
            .map { key ->
                val value = consentJson.getJSONObject(key).toString()
                key to value
            }
            .toList()
            .forEach { (key, value) ->
                withContext(Dispatchers.IO) {
                    // Each key is written separately, so a failure partway through leaves the keys
                    // already written in the cache.
                    writeConsentValue(key, value, cache)
                }
            }

        ConsentLogger.log("[SilentUpdate] - Consent strings updated successfully")
    }

    private suspend fun buildRequestBody(): JSONObject = JSONObject().apply {
        put("app", buildAppInfo(context, updateParams))
        put("consent", CacheLoader.loadCache(cache))
        put("ver", "4.4.0")
    }
}
