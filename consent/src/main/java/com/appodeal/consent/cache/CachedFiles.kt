/*
 * Each form file has its own anonymous ConsentFileReader bound to one file name. The combined list
 * is built the first time CachedFiles.files.value is read, so both readers exist by then.
 */
package com.appodeal.consent.cache

/** The consent form page that `consent_manager/check` answers with. */
internal object ConsentFormStorage {
    val fileReader = object : ConsentFileReader("consent_form.html") {}
}

/** The privacy options form page that `consent_manager/privacy_form` answers with. */
internal object PrivacyFormStorage {
    val fileReader = object : ConsentFileReader("privacy_options_form.html") {}
}

/** The cached form files, deleted when consent is revoked. */
internal object CachedFiles {
    val files = lazy { listOf(ConsentFormStorage.fileReader, PrivacyFormStorage.fileReader) }
}
