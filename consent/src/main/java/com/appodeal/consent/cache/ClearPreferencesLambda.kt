package com.appodeal.consent.cache

import com.appodeal.consent.logger.ConsentLogger

/**
 * A Lambda function for clearing previously saved consent preferences in SharedPreferences.
 *
 * This class interacts directly with the SharedPreferences of the given [com.appodeal.consent.cache.ConsentCache] instance to clear any consent-related data, ensuring that users' consent choices are reset when necessary.
 *
 */
internal class ClearPreferencesLambda(private val owner: ConsentCache) {

    /**
     * Clears the stored consent-related preferences in SharedPreferences.
     *
     * This method edits the owner's SharedPreferences to remove all consent data and applies those changes,
     * effectively clearing previously stored consent information.
     */
    suspend operator fun invoke() {
        ConsentLogger.log("[PrivacyPreferences] - clearCmpPreferences")

        // clear() drops every key in this preferences file. apply() updates memory at once, writes
        // to disk in the background and reports no failure.
        owner.cmpPreferences
            .edit()
            .clear()
            .apply()
    }
}
