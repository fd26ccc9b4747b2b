/*
 * Receives the outcome of an update; the test helper update() treats either call as the end of the
 * update.
 */
package com.appodeal.consent

public interface ConsentInfoUpdateCallback {
    public fun onUpdated()
    public fun onFailed(error: ConsentManagerError)
}
