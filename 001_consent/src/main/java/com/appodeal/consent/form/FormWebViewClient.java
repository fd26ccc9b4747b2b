package com.appodeal.consent.form;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appodeal.ads.ext.ResultExtKt;
import com.appodeal.consent.ConsentManagerError;
import com.appodeal.consent.logger.ConsentLogger;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Resumes a suspended form load once: with success when the page finishes, or with failure on the
 * first load error.
 */
public final class FormWebViewClient extends WebViewClient {

    /**
     * Shared flag set by compareAndSet, so only the first of error or page-finish resumes the
     * continuation and later callbacks are ignored.
     */
    public final AtomicBoolean isResumed;
    public final FormHost host;
    public final String url;
    public final CancellableContinuationImpl continuation;

    public FormWebViewClient(AtomicBoolean isResumed, FormHost type, String mUrl, CancellableContinuationImpl continuation) {
        this.isResumed = isResumed;
        this.host = type;
        this.url = mUrl;
        this.continuation = continuation;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (isResumed.compareAndSet(false, true)) {
            String errorMessage;
            // WebResourceError getters need API 23, so older devices log the error object's string
            // form instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A null error is logged as code=null and description=null rather than failing.
                errorMessage = "[" + host.name + " WebView] - onReceivedError, code=" + (error != null ? error.getErrorCode() : null) +
                        ", description=" + (error != null ? error.getDescription() : null) + " (" + url + ")";
            } else {
                errorMessage = "[" + host.name + " WebView] - onReceivedError, " + error;
            }
            ConsentLogger.log(errorMessage, null, 6);
            // The failure is passed as a result value, not thrown, so the awaiting code receives
            // it as data.
            continuation.resumeWith(Result.constructor_impl(Result.box_impl(ResultExtKt.asFailure(new ConsentManagerError.FormNotReadyError(errorMessage)))));
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (isResumed.compareAndSet(false, true)) {
            ConsentLogger.log("[" + host.name + " WebView] - onPageFinished: url: " + url, null, 6);
            continuation.resumeWith(Result.constructor_impl(Result.box_impl(ResultExtKt.asSuccess(Unit.INSTANCE))));
        }
    }
}
