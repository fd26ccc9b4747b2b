/*
 * Wraps ConsentRevoker for callers that need no result. Each call reads the current consent
 * information and builds a fresh ConsentCache. A failed Result is only printed together with its
 * throwable and is never passed on.
 */
package com.appodeal.consent.revoke

import android.content.Context
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.logger.ConsentLogger

/** Revokes the consent of the current consent information; the outcome is logged. */
internal class RevokeConsent {

    suspend operator fun invoke(context: Context) {
        ConsentRevoker().revokeConsent(context, ConsentCache(), ConsentManager.consentInformation)
            .onSuccess { ConsentLogger.print("[Revoke] - consent revoked") }
            .onFailure { ConsentLogger.print("[Revoke] - revoke failed", it) }
    }
}
