// Stand-in for the maker's com.appodeal.ads.network.retry, written from this library's calls.
package com.appodeal.ads.network.retry

import java.util.concurrent.atomic.AtomicBoolean

interface Retriable {
    val retryProvider: RetryProvider
}

/** Allows one retry: the first call of [isRetryEnabled] answers true, every later one false. */
class RetryProvider : Retriable {
    private val retried = AtomicBoolean(false)

    override val retryProvider: RetryProvider
        get() = this

    fun isRetryEnabled(): Boolean = retried.compareAndSet(false, true)
}
