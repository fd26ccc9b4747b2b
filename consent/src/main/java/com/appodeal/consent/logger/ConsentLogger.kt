/*
 * Writes consent messages to the Android log under one tag, capping long messages and adding the
 * current thread; the shorter helpers all go through log with a fixed level.
 */
package com.appodeal.consent.logger

import android.util.Log

internal object ConsentLogger {
    /**
     * Java callers can call log directly on ConsentLogger instead of through INSTANCE.
     */
    @JvmStatic
    fun log(message: String, throwable: Throwable? = null, logLevel: Int = Log.DEBUG) {
        // Long messages keep the start and end, e.g. 300 characters become 100 + "..." + 20 = 123.
        val cappedMessage = if (message.length > 200) {
            message.take(100) + "..." + message.takeLast(20)
        } else {
            message
        }

        // The thread's string form from Java includes its name, priority and group.
        val threadMessage = "$cappedMessage, thread ${Thread.currentThread()}"

        // Unknown levels fall back to debug, so a message is always logged.
        when (logLevel) {
            Log.DEBUG -> Log.d(TAG, threadMessage, throwable)
            Log.ERROR -> Log.e(TAG, threadMessage, throwable)
            Log.INFO -> Log.i(TAG, threadMessage, throwable)
            Log.VERBOSE -> Log.v(TAG, threadMessage, throwable)
            Log.WARN -> Log.w(TAG, threadMessage, throwable)
            else -> Log.d(TAG, threadMessage, throwable)
        }
    }

    /**
     * print logs at info level, while d keeps the default debug level.
     */
    fun print(message: String, throwable: Throwable? = null) = log(message, throwable, Log.INFO)

    fun d(message: String, throwable: Throwable? = null) = log(message, throwable)

    /**
     * error takes no throwable, so only the message is logged.
     */
    fun error(message: String) = log(message, logLevel = Log.ERROR)

    private const val TAG = "ConsentManager"
}
