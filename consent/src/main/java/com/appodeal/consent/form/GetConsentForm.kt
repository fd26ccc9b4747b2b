/*
 * Connects the suspending ConsentFormLoader to the two callback listeners. Each call reads
 * ConsentManager.consentInformation at that moment and builds a fresh ConsentCache. The Result
 * then reaches only one listener, and any throwable is first turned into a ConsentManagerError.
 */
package com.appodeal.consent.form

import android.content.Context
import com.appodeal.consent.ConsentForm
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.OnConsentFormLoadFailureListener
import com.appodeal.consent.OnConsentFormLoadSuccessListener
import com.appodeal.consent.asConsentManagerError
import com.appodeal.consent.cache.ConsentCache

/** Loads the form for the current consent information and hands it, or the error, to a listener. */
internal class GetConsentForm {

    suspend operator fun invoke(
        context: Context,
        failureListener: OnConsentFormLoadFailureListener,
        successListener: OnConsentFormLoadSuccessListener,
    ) {
        // The cache is passed unprepared; prepare must run somewhere downstream before its fields
        // are read.
        ConsentFormLoader().loadForm(context, ConsentCache(), ConsentManager.consentInformation)
            .onSuccess { successListener.onConsentFormLoadSuccess(it as ConsentForm) }
            .onFailure { failureListener.onConsentFormLoadFailure(it.asConsentManagerError()) }
    }
}
