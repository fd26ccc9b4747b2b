/*
 * Holders for the parts of a consent request; toBytes serialises them into one JSON body with the
 * keys app, device, sdk, storage, tagForUnderAgeOfConsent and debug.
 */
package com.appodeal.consent.networking

import com.appodeal.consent.debug.ActiveDebugSettings
import com.appodeal.consent.debug.DebugInfo
import org.json.JSONObject

internal class RequestInfo(
    val sdkKey: String,
    val applicationId: String,
    val applicationVersion: String,
    val ua: String,
)

internal class SdkInfo(
    val name: String,
    val version: String,
)

/**
 * The body of the `consent_manager/check` and `consent_manager/privacy_form` requests. [storage]
 * holds the stored consent entries; only an active debug geography goes out as `debug`.
 */
internal class ConsentInfo(
    val app: RequestInfo,
    val device: DeviceInfo,
    val sdk: SdkInfo,
    val storage: JSONObject,
    val tagForUnderAgeOfConsent: Boolean?,
    val debug: DebugInfo?,
) {
    /**
     * A null value drops its key, because org.json's put removes a key when given null. With no
     * age tag and release debug info, the body therefore holds only app, device, sdk and storage.
     * The string is encoded in the platform default charset, which is UTF-8 on Android.
     */
    fun toBytes(): ByteArray = JSONObject()
        .put(
            "app",
            JSONObject()
                .put("key", app.sdkKey)
                .put("id", app.applicationId)
                .put("version", app.applicationVersion)
                .put("ua", app.ua)
        )
        .put(
            "device",
            JSONObject()
                .put("type", device.type)
                .put("locale", device.locale)
                .put("colorTheme", device.colorTheme)
        )
        .put("sdk", JSONObject().put("name", sdk.name).put("version", sdk.version))
        .put("storage", storage)
        .put("tagForUnderAgeOfConsent", tagForUnderAgeOfConsent)
        .put("debug", (debug as? ActiveDebugSettings)?.geography?.name)
        .toString()
        .toByteArray()
}
