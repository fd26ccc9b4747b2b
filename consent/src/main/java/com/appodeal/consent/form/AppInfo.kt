package com.appodeal.consent.form

/**
 * Data class representing application information.
 * @property name Application name.
 * @property version Application version name.
 * @property iconDataUrl PNG icon rasterized from Drawable and base64-encoded as a data: URI.
 */
data class AppInfo(
    val name: String,
    val version: String,
    val iconDataUrl: String
)
