/*
 * Reads the app's label, version name and icon from the package manager and returns them as an
 * AppInfo, with the icon drawn onto a bitmap and encoded as a base64 PNG data URI.
 */
package com.appodeal.consent.form

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Collector for application information: name, version, and PNG icon data.
 */
internal class AppInfoCollector(
    private val context: Context,
    private val controller: FormHost
) {

    fun collect(): AppInfo {
        val pm = context.packageManager
        val appInfo = context.applicationInfo
        val appName = appInfo.loadLabel(pm).toString()
        val packageInfo = pm.getPackageInfo(context.packageName, 0)
        // A null versionName becomes an empty string.
        val appVersion = packageInfo.versionName.orEmpty()

        val icon = pm.getApplicationIcon(appInfo)
        // The bitmap takes the drawable's intrinsic size; a drawable reporting no intrinsic size
        // (-1) makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        icon.setBounds(0, 0, canvas.width, canvas.height)
        icon.draw(canvas)
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 50 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, out)
        val bytes = out.toByteArray()
        // NO_WRAP keeps the base64 text on one line, as a data URI needs.
        val iconDataUrl = "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        return AppInfo(
            name = appName,
            version = appVersion,
            iconDataUrl = iconDataUrl
        )
    }
}
