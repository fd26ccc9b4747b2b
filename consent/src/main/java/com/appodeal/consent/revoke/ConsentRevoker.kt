/*
 * Revokes consent according to its source: User Messaging Platform information is reset through
 * that SDK, while the local implementation has its cache and cached files cleared on the IO
 * dispatcher.
 */
package com.appodeal.consent.revoke

import android.content.Context
import com.appodeal.consent.ConsentInformation
import com.appodeal.consent.ConsentInformationImpl
import com.appodeal.consent.UmpConsentInformation
import com.appodeal.consent.cache.CachedFiles
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.cache.PrivacyFormFileWriter
import com.appodeal.consent.cache.clearCachedFile
import com.appodeal.consent.cache.clearConsentCache
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ConsentRevoker {

    /**
     * Any exception from the reset or the clearing is captured in the returned Result instead of
     * being thrown.
     */
    suspend fun revokeConsent(
        context: Context,
        cache: ConsentCache,
        information: ConsentInformation?,
    ) = runCatching {
        when (information) {
            is UmpConsentInformation -> UserMessagingPlatform.getConsentInformation(context).reset()
            is ConsentInformationImpl -> {
                withContext(Dispatchers.IO) {
                    PrivacyFormFileWriter(cache, context.applicationContext)
                    cache.clearConsentCache()
                    CachedFiles.files.value.forEach { cachedFile ->
                        cache.clearCachedFile(cachedFile)
                    }
                }
            }

            // With no consent information there is nothing to revoke, so a successful Result is
            // returned.
            null -> Unit
        }
    }

}
