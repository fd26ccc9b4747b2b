/*
 * Resolves a privacy options form according to the kind of consent information held. UMP
 * information yields a UmpPrivacyOptionsForm at once, ConsentInformationImpl needs a form file
 * found through PrivacyFormStorage, and null information yields a FormCacheError. On the file
 * path, the cache is prepared with the application context before the factory builds the form from
 * it. The form's own load result is then mapped to the form object, so a failed load is returned
 * as that failure.
 */
package com.appodeal.consent.form

import android.content.Context
import com.appodeal.ads.ext.asFailure
import com.appodeal.ads.ext.asSuccess
import com.appodeal.consent.ConsentInformation
import com.appodeal.consent.ConsentInformationImpl
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.UmpConsentInformation
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.cache.PrivacyFormStorage
import com.appodeal.consent.ump.UmpPrivacyOptionsForm

internal class PrivacyOptionsFormLoader(
    private val information: ConsentInformation?,
    private val context: Context,
    private val cache: ConsentCache
) {
    suspend fun load(): Result<Any> {
        return when (information) {
            is UmpConsentInformation -> {
                UmpPrivacyOptionsForm().asSuccess()
            }

            is ConsentInformationImpl -> {
                val privacyOptionsFormFile = PrivacyFormStorage.fileReader.findFilePath(context)
                // With no stored form file there is nothing to load, so the cache is never
                // prepared and no form is created.
                if (privacyOptionsFormFile == null) {
                    return ConsentManagerError.FormCacheError("[PrivacyOptionsForm] - privacy options form file is null: $information").asFailure()
                } else {
                    cache.prepare(context.applicationContext)
                    val privacyOptionsForm = PrivacyOptionsFormFactory.createPrivacyOptionsForm(cache)
                    privacyOptionsForm.load(context, privacyOptionsFormFile)
                        .map { privacyOptionsForm }
                }
            }

            null -> {
                ConsentManagerError.FormCacheError("[PrivacyOptionsForm] - consent information is null").asFailure()
            }
        }
    }
}
