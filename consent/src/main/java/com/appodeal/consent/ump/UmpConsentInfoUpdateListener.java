/*
 * Turns the UMP consent-info update success callback into the resumption of a suspended coroutine,
 * handing the awaiting code the ConsentInformation given at construction.
 */
package com.appodeal.consent.ump;

import android.util.Log;

import com.appodeal.consent.logger.ConsentLogger;
import com.google.android.ump.ConsentInformation;

import kotlinx.coroutines.CancellableContinuation;

public final class UmpConsentInfoUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {

    /**
     * Resumed only on success, since this listener has no failure callback.
     */
    public final CancellableContinuation<ConsentInformation> continuation;
    /**
     * Passed back unchanged as the coroutine's result; nothing reads it here.
     */
    public final ConsentInformation consentInformation;

    public UmpConsentInfoUpdateListener(CancellableContinuation<ConsentInformation> continuation, ConsentInformation consentInformation) {
        this.continuation = continuation;
        this.consentInformation = consentInformation;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        ConsentLogger.log("[UMP] OnConsentInfoUpdateSuccessListener", null, Log.ERROR);
        // Resumes with the ConsentInformation itself, so the awaiting code receives the updated
        // consent info directly.
        continuation.resumeWith(consentInformation);
    }
}
