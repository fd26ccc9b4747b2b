/*
 * Runs a new PrivacyOptionsFormLoader for each call on the IO dispatcher, keeping file lookup and
 * form loading off the caller's thread, and returns the loader's Result unchanged.
 */
package com.appodeal.consent.form

import android.content.Context
import com.appodeal.consent.ConsentInformation
import com.appodeal.consent.cache.ConsentCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PrivacyOptionsFormSource {
    suspend fun loadPrivacyOptionsForm(
        context: Context,
        cache: ConsentCache,
        information: ConsentInformation?
    ) : Result<Any> = withContext(Dispatchers.IO) {
        PrivacyOptionsFormLoader(
            information = information,
            context = context,
            cache = cache
        ).load()
    }
}
