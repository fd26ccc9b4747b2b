package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ConsentUpdater {

    /**
     * Runs the silent update; any failure is returned as a failed Result rather than thrown.
     */
    suspend fun loadAndUpdate(
        context: Context,
        parameters: ConsentUpdateRequestParameters,
        cache: ConsentCache
    ) = withContext(Dispatchers.IO) {
        with(SilentUpdateLambda(cache, context, parameters)) {
            invoke()
        }
    }

}
