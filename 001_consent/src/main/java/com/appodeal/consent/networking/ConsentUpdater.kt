package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.CachedFiles
import com.appodeal.consent.cache.ConsentCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ConsentUpdater {

    /**
     * A failure in the first load or write is returned as a failed Result rather than thrown.
     */
    suspend fun loadAndUpdate(
        context: Context,
        parameters: ConsentUpdateRequestParameters,
        cache: ConsentCache
    ) = withContext(Dispatchers.IO) {
        runCatching {
            val privacyForm = loadPrivacyForm(context, parameters)
            withContext(Dispatchers.IO) {
                cache.write(privacyForm)
                // The v1 vendor list is written only for non-silent TCFv1 debug requests; a null
                // mapping writes nothing.
                if (parameters !is SilentConsentUpdateRequestParameters && parameters.privacyFormDebugVersion == DebugVersion.TCFv1) {
                    mapForV1(privacyForm)?.writeTo(
                        file = cache.requireFileFor(CachedFiles.TCF_V1_GVL),
                        parallel = false
                    )
                }
            }
            // A failure here is swallowed, leaving the form cached above in place.
            runCatching {
                loadPrivacyForm(context, privacyForm, parameters)
            }.onSuccess { privacyFormWithConsent ->
                withContext(Dispatchers.IO) {
                    cache.write(privacyFormWithConsent)
                }
            }
        }
    }

}
