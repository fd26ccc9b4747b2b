/*
 * Builds the ConsentInfo request body from package data, the cached user agent, screen size,
 * locale, night mode, the caller's parameters and the consent cache. requestConsentInfo gathers
 * the app, device and SDK parts on the calling dispatcher. It then runs PrivacyFormFileWriter on
 * the IO dispatcher and only afterwards reads the cache, so the storage snapshot is taken after
 * the writer has run.
 */
package com.appodeal.consent.networking

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.cache.PrivacyFormFileWriter
import com.appodeal.consent.debug.DebugInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sqrt

internal class ConsentInfoRequester(
    private val context: Context,
    private val parameters: ConsentUpdateRequestParameters,
    private val privacyPreferences: ConsentCache,
    private val debugInfo: DebugInfo?,
) {

    suspend fun requestConsentInfo(): ConsentInfo {
        val applicationId = context.packageName
        // A null versionName is sent as an empty string.
        val applicationVersion = context.packageManager.getPackageInfo(applicationId, 0).versionName ?: ""
        val cachedUserAgent = CacheLoader.loadUserAgent(context)

        val appInfo = RequestInfo(
            sdkKey = parameters.key,
            applicationId = applicationId,
            applicationVersion = applicationVersion,
            ua = cachedUserAgent
        )

        val screenSize = Point()
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        // getRealSize gives the full pixel size of the display without subtracting system
        // decorations, so the diagonal reflects the physical panel.
        display.getRealSize(screenSize)
        display.getMetrics(displayMetrics)

        // Screens with a diagonal of more than 7 inches count as tablets
        val x = (screenSize.x / displayMetrics.xdpi).pow(2)
        val y = (screenSize.y / displayMetrics.ydpi).pow(2)
        // For example, 1080x2400 pixels at 400 dpi on both axes gives 2.7 and 6.0 inches and a
        // diagonal of sqrt(7.29 + 36) ≈ 6.58, so the device is reported as PHONE.
        val screenInches = sqrt(x + y)
        val deviceType = if (screenInches > 7) "TABLET" else "PHONE"
        val deviceLocale = Locale.getDefault().toString()
        // Masking keeps only the night bits of uiMode, so both "not night" and "undefined" fall
        // through to LIGHT.
        val currentNightMode =
            context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val colorTheme = if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) "DARK" else "LIGHT"

        val deviceInfo = DeviceInfo(
            type = deviceType,
            locale = deviceLocale,
            colorTheme = colorTheme
        )

        val sdkInfo = SdkInfo(
            name = parameters.sdk,
            version = parameters.sdkVersion
        )

        // The writer is only constructed here and the object is not kept; this step must finish
        // before loadCache below.
        withContext(Dispatchers.IO) {
            PrivacyFormFileWriter(privacyPreferences, context)
        }

        val preferenceObject = CacheLoader.loadCache(privacyPreferences)

        return ConsentInfo(
            app = appInfo,
            device = deviceInfo,
            sdk = sdkInfo,
            storage = preferenceObject,
            tagForUnderAgeOfConsent = parameters.tagForUnderAgeOfConsent,
            debug = debugInfo
        )
    }
}
