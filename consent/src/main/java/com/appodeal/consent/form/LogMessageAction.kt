package com.appodeal.consent.form

import com.appodeal.consent.logger.ConsentLogger

/**
 * A lightweight action to log a message.
 */
internal class LogMessageAction(
    private val tag: String,
    private val message: String
) {

    /**
     * Output reads `<tag>: <message>`, e.g. `ConsentForm: loaded`.
     */
    fun execute() {
        // Use the standard print function.
        ConsentLogger.print("$tag: $message")
    }
}
