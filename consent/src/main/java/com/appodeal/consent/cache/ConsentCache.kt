/*
 * ConsentCache's two lateinit fields stay unset until prepare runs, and reading either one earlier
 * throws UninitializedPropertyAccessException. PrivacyFormFileWriter only calls prepare while it
 * is constructed. The two extensions either clear the stored entries through
 * ClearPreferencesLambda or delete one cached form file.
 */
package com.appodeal.consent.cache

import android.content.Context
import android.content.SharedPreferences

/**
 * The stored consent entries (key to JSON object) and the app context that the cached form files
 * live under. [prepare] must run before either is read.
 */
internal class ConsentCache {

    lateinit var cmpPreferences: SharedPreferences
        private set

    lateinit var context: Context
        private set

    fun prepare(context: Context) {
        // Only the application context is kept, so the cache never holds on to an activity.
        this.context = context.applicationContext
        cmpPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    private companion object {
        const val PREFERENCES_NAME = "stack_consent_preferences"
    }
}

/** Prepares [cache] for [context] when built, before the cache is read or cleared. */
internal class PrivacyFormFileWriter(cache: ConsentCache, context: Context) {
    init {
        cache.prepare(context)
    }
}

internal suspend fun ConsentCache.clearConsentCache() = ClearPreferencesLambda(this)()

internal fun ConsentCache.clearCachedFile(file: ConsentFileReader) {
    // When the reader finds no path, nothing is deleted.
    file.findFilePath(context)?.let { java.io.File(it).delete() }
}
