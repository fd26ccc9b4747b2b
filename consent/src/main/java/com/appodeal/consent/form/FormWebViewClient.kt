/*
 * Turns the WebView's callback-driven page load into the Result that FormHost.load awaits. load
 * creates one client per WebView, each with a fresh flag, and whichever comes first of a
 * main-frame error or the page finishing resumes the continuation. Failures are logged through
 * ConsentLogger and carried as FormNotReadyError, naming the tag and the URL; any callback after
 * that does nothing here.
 */
package com.appodeal.consent.form

import android.os.Build
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.appodeal.ads.ext.asFailure
import com.appodeal.ads.ext.asSuccess
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.logger.ConsentLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Resumes a suspended form load once: with success when the page finishes, or with failure on the
 * first load error of the page itself (a failed image or script of the page is not one).
 */
internal class FormWebViewClient(
    /**
     * Shared flag set by compareAndSet, so only the first of error or page-finish resumes the
     * continuation and later callbacks are ignored.
     */
    private val isResumed: AtomicBoolean,
    private val host: FormHost,
    private val url: String,
    private val continuation: CancellableContinuation<Result<Unit>>,
) : WebViewClient() {

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // A failed image or script falls through without resuming, which leaves onPageFinished to
        // resume with success; the image test shows this.
        if (request.isForMainFrame && isResumed.compareAndSet(false, true)) {
            val errorMessage: String
            // WebResourceError getters need API 23, so older devices log the error object's string
            // form instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A null error is logged as code=null and description=null rather than failing.
                errorMessage = "[${host.tag} WebView] - onReceivedError, code=${error?.errorCode}" +
                        ", description=${error?.description} ($url)"
            } else {
                // A null error here is logged as "null".
                errorMessage = "[${host.tag} WebView] - onReceivedError, $error"
            }
            // If the load was already cancelled, the resume below is ignored and this log line is
            // the only record of the error.
            ConsentLogger.log(errorMessage, null, Log.ERROR)
            // The failure is passed as a result value, not thrown, so the awaiting code receives
            // it as data.
            continuation.resume(ConsentManagerError.FormNotReadyError(errorMessage).asFailure())
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        // A finish that follows a main-frame error is dropped here, since resuming the
        // continuation twice would throw IllegalStateException.
        if (isResumed.compareAndSet(false, true)) {
            ConsentLogger.log("[${host.tag} WebView] - onPageFinished: url: $url", null, Log.ERROR)
            continuation.resume(Unit.asSuccess())
        }
    }
}
