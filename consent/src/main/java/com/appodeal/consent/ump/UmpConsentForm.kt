/*
 * Loads a UMP consent form ahead of time and shows it later on a given activity. prepare suspends
 * on the main thread until one of the two load listeners resumes it, and a load failure is thrown
 * as a ConsentManagerError. show launches its work on a main-thread scope and needs consentForm to
 * already hold a form.
 */
package com.appodeal.consent.ump

import android.app.Activity
import android.content.Context
import com.appodeal.consent.ConsentForm
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.OnConsentFormDismissedListener
import com.appodeal.consent.logger.ConsentLogger
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class UmpConsentForm : ConsentForm {

    /**
     * Main.immediate runs the work without re-dispatching when the caller is already on the main
     * thread.
     */
    private val mainDispatcher = Dispatchers.Main.immediate
    private val scope = CoroutineScope(mainDispatcher)

    var consentForm: com.google.android.ump.ConsentForm? = null

    suspend fun prepare(context: Context): Result<Unit> {
        ConsentLogger.d("[UMP] UmpConsentForm - prepare")
        return withContext(mainDispatcher) {
            suspendCancellableCoroutine {
                UserMessagingPlatform.loadConsentForm(
                    context,
                    UmpConsentFormLoadListener(this@UmpConsentForm, it),
                    ConsentFormLoadFailureListener(it)
                )
            }
        }
    }

    override fun show(activity: Activity, onConsentFormDismissedListener: OnConsentFormDismissedListener?) {
        scope.launch {
            showConsentForm(activity, onConsentFormDismissedListener)
        }
    }

    /**
     * Shows the loaded UMP form; a dismissal error is mapped to a ConsentManagerError.
     */
    private fun showConsentForm(activity: Activity, listener: OnConsentFormDismissedListener?) {
        // If no form is stored yet, the listener receives FormNotReadyError instead of an
        // exception being thrown.
        val form = consentForm ?: run {
            listener?.onConsentFormDismissed(ConsentManagerError.FormNotReadyError("[UMP] UmpConsentForm - no form loaded"))
            return
        }
        ConsentLogger.d("[UMP] UmpConsentForm - show")
        // A null umpError means a plain dismissal and reaches the listener as a null error.
        form.show(activity) { umpError -> listener?.onConsentFormDismissed(umpError?.toConsentManagerError()) }
    }
}
