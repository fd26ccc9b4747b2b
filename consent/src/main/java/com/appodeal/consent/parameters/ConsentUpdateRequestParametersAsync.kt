package com.appodeal.consent.parameters

import android.app.Activity
import com.appodeal.consent.ConsentUpdateRequestParameters

/**
 * Parameters whose activity is looked up when the update runs, through [getActivity], rather than
 * the one they were built with.
 */
internal class ConsentUpdateRequestParametersAsync(
    requiredActivity: Activity,
    key: String,
    sdk: String,
    sdkVersion: String,
    tagForUnderAgeOfConsent: Boolean?,
    val getActivity: suspend () -> Activity,
) : ConsentUpdateRequestParameters(requiredActivity, key, sdk, sdkVersion, tagForUnderAgeOfConsent)
