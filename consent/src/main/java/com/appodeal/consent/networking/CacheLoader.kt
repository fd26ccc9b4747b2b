/*
 * Reads and writes the consent entries held in ConsentCache's preferences, each one a JSON object
 * stored as a string, and collects the user agent and app fields used in requests.
 */
package com.appodeal.consent.networking

import android.content.Context
import android.webkit.WebSettings
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import org.json.JSONObject

internal object CacheLoader {

    fun loadUserAgent(context: Context): String = WebSettings.getDefaultUserAgent(context)

    /** The stored consent entries as one JSON object, key to entry. */
    fun loadCache(cache: ConsentCache): JSONObject = JSONObject().apply {
        // Every value must be a String holding a JSON object, or the cast or the parse throws; for
        // example, key consent with {"accepted":true} yields {"consent":{"accepted":true}}.
        cache.cmpPreferences.all.forEach { (key, value) -> put(key, JSONObject(value as String)) }
    }
}

/** The `app` part of the silent update request. */
internal fun buildAppInfo(context: Context, parameters: ConsentUpdateRequestParameters): JSONObject =
    JSONObject()
        .put("key", parameters.key)
        .put("id", context.packageName)
        .put("version", context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty())

/** Stores one consent entry, a JSON object, under [key]. */
internal fun writeConsentValue(key: String, value: String, cache: ConsentCache) {
    // apply writes to disk later but updates the in-memory preferences at once, so a loadCache
    // that follows sees the new value.
    cache.cmpPreferences.edit().putString(key, value).apply()
}
