package com.appodeal.consent.form

import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.logger.ConsentLogger

/**
 * Represents an action to be performed when an error occurs in the consent form.
 * Handles the dismissal of the dialog and cleanup of the WebView. The reported error is built
 * from [message] as an [ConsentManagerError.InternalError].
 */
internal class ConsentFormErrorAction(
    private val controller: FormHost,
    private val message: String
) {

    fun execute() {
        ConsentLogger.print(
            "[${controller.tag} WebView] - onException: $message"
        )
        val error = ConsentManagerError.InternalError(message)
        // The listener receives the error, and onResult is never called, so the consent state
        // stays as it was.
        controller.dialog.dismiss(error)
        controller.webView?.let { controller.destroyWebView(it) }
        // Cleared so a later action does not destroy the same WebView again.
        controller.webView = null
    }
}
