package com.appodeal.consent.ump;

import com.appodeal.ads.ext.ResultExtKt;
import com.appodeal.consent.logger.ConsentLogger;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;

import kotlin.Result;
import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Completes a suspended UMP form load by storing the loaded form and resuming with success.
 */
public final class UmpConsentFormLoadListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {

    public final UmpConsentForm umpConsentForm;
    public final CancellableContinuationImpl continuation;

    public UmpConsentFormLoadListener(UmpConsentForm umpConsentForm, CancellableContinuationImpl continuation) {
        this.umpConsentForm = umpConsentForm;
        this.continuation = continuation;
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm consentForm) {
        // The form is stored before resuming, so code that runs after the resume finds it already
        // set.
        umpConsentForm.consentForm = consentForm;
        ConsentLogger.log("[UMP] UmpConsentForm - OnConsentFormLoadSuccessListener", null, 6);
        continuation.resumeWith(Result.constructor_impl(Result.box_impl(ResultExtKt.asSuccess(Unit.INSTANCE))));
    }
}
