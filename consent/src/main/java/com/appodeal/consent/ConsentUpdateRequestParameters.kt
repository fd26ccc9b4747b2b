package com.appodeal.consent

import android.app.Activity

/**
 * What a consent info update sends: the app's [key], the calling [sdk] and its [sdkVersion], and
 * whether the user is tagged as under the age of consent (null when unknown).
 */
public open class ConsentUpdateRequestParameters @JvmOverloads constructor(
    public val requiredActivity: Activity,
    public val key: String,
    public val sdk: String,
    public val sdkVersion: String,
    public val tagForUnderAgeOfConsent: Boolean? = null,
)
