/*
 * Loads a consent form chosen by the kind of consent information given, and returns the ready form
 * object wrapped in a Result typed as Any. For UMP information it prepares a UmpConsentForm. For
 * ConsentInformationImpl it finds the stored form file, prepares the cache and then loads a form
 * built by PrivacyOptionsFormFactory. Null information gives a FormCacheError failure.
 */
package com.appodeal.consent.form

import android.content.Context
import com.appodeal.ads.ext.asFailure
import com.appodeal.consent.ConsentInformation
import com.appodeal.consent.ConsentInformationImpl
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.UmpConsentInformation
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.cache.ConsentFormStorage
import com.appodeal.consent.ump.UmpConsentForm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ConsentFormLoader {

    suspend fun loadForm(context: Context, cache: ConsentCache, consentInformation: ConsentInformation?): Result<Any> {
        // Because getOrThrow rethrows a failed Result inside runCatching, both returned failures
        // and thrown exceptions come back as a failure Result.
        return runCatching {
            withContext(Dispatchers.IO) {
                loadConsentForm(context, cache, consentInformation)
            }.getOrThrow()
        }
    }

    private suspend fun loadConsentForm(
        context: Context,
        cache: ConsentCache,
        consentInformation: ConsentInformation?
    ): Result<Any> {
        return when (consentInformation) {
            is UmpConsentInformation -> {
                val umpFormLoader = UmpConsentForm()
                val result = umpFormLoader.prepare(context)
                // On success the caller gets the prepared form object itself, not the Result from
                // prepare, while a failure passes through unchanged.
                if (result.isSuccess) {
                    Result.success(umpFormLoader)
                } else {
                    result
                }
            }
            is ConsentInformationImpl -> {
                // If no stored form file is found, the method returns a FormCacheError here,
                // before the cache is prepared.
                val consentFormFile = ConsentFormStorage.fileReader.findFilePath(context)
                    ?: return ConsentManagerError.FormCacheError("[ConsentForm] - consent form file is null: $consentInformation").asFailure()
                val applicationContext = context.applicationContext
                // Prepares the cached form files before the form is loaded
                withContext(Dispatchers.IO) {
                    cache.prepare(applicationContext)
                }
                // The form is opened with openSource set to true only when consent is still
                // Required.
                val openSource = consentInformation.status == ConsentStatus.Required
                val legacyFormLoader = PrivacyOptionsFormFactory.createConsentForm(cache, openSource)
                val result = legacyFormLoader.load(context, consentFormFile)
                if (result.isSuccess) {
                    Result.success(legacyFormLoader)
                } else {
                    result
                }
            }
            // Null information yields a failure Result instead of throwing.
            null -> ConsentManagerError.FormCacheError("[ConsentForm] - consent information is null").asFailure()
        }
    }
}
