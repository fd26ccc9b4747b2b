/*
 * Finds the application Context for a consent request from the Activity its parameters hold.
 */
package com.appodeal.consent.parameters

import android.app.Activity
import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters

internal object ApplicationContextResolver {

    suspend fun resolveApplicationContext(parameters: ConsentUpdateRequestParameters): Context {
        return when (parameters) {
            is ConsentUpdateRequestParametersAsync -> {
                // Async parameters obtain the Activity by invoking a supplier, while other
                // parameters expose it directly.
                parameters.getActivity.invoke().applicationContext
            }

            else -> parameters.requiredActivity.applicationContext
        }
    }

}
