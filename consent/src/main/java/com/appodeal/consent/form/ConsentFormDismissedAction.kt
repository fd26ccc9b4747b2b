package com.appodeal.consent.form

import com.appodeal.consent.logger.ConsentLogger

/**
 * Represents an action to be performed when the consent form is dismissed.
 */
internal class ConsentFormDismissedAction(
    private val controller: FormHost,
    private val result: Boolean,
) {

    fun execute() {
        ConsentLogger.print(
            "[${controller.tag}] - onConsentFormDismissed called with result: $result"
        )

        // The listener receives a null error before onResult updates the consent state.
        controller.dialog.dismiss(null)
        controller.onResult(result)
        controller.webView?.let { controller.destroyWebView(it) }
        // Cleared so a later action does not destroy the same WebView again.
        controller.webView = null
    }
}
