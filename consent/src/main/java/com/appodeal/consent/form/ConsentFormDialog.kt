/*
 * Shows a WebView in a rounded, non-cancelable dialog over an activity, locking the activity's
 * orientation while it is up. A shared slot in the companion lets only one instance show at a
 * time: show claims it, and dismiss releases it, restores orientation, clears this instance's
 * state and reports the outcome to the listener given to show.
 */
package com.appodeal.consent.form

import android.app.Activity
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.appodeal.ads.ext.toPx
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.OnConsentFormDismissedListener
import com.appodeal.consent.R
import com.appodeal.consent.logger.ConsentLogger
import java.util.concurrent.atomic.AtomicReference

/**
 * Shows the consent WebView in a dialog; only one such dialog is shown at a time.
 */
internal class ConsentFormDialog {

    private var dismissListener: OnConsentFormDismissedListener? = null
    private var dialog: Dialog? = null
    private var activity: Activity? = null
    private var savedOrientation: Int? = null

    fun show(activity: Activity, webView: WebView, listener: OnConsentFormDismissedListener?) {
        // The slot moves from null to this only if it is empty; a rejected instance changes none
        // of its own fields, so its later dismiss cannot clear the slot held by another instance.
        if (!activeForm.compareAndSet(null, this)) {
            ConsentLogger.print("[ConsentForm] - show ignored: another consent dialog is already showing")
            listener?.onConsentFormDismissed(ConsentManagerError.FormAlreadyShown)
            return
        }
        try {
            dismissListener = listener
            this.activity = activity
            (webView.parent as? ViewGroup)?.removeView(webView)
            val container = FrameLayout(activity).apply {
                val shape = GradientDrawable().apply {
                    setColor(Color.WHITE)
                    cornerRadius = 16.toPx.toFloat()
                }
                background = shape
                clipToOutline = true
                addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // Lock orientation
            savedOrientation = activity.requestedOrientation
            // The original orientation is saved first so restoreOrientation can put it back.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            val newDialog = Dialog(activity, R.style.Theme_AppodealStackConsentDialog).apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setContentView(container)
            }
            // Example: a 1080x2400 px phone gets a 972x1800 px window; with smallestScreenWidthDp
            // of 600 or more the width fraction drops to 0.6.
            newDialog.window?.run {
                val metrics = activity.resources.displayMetrics
                val isTablet = activity.resources.configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP
                val widthFraction = if (isTablet) DIALOG_WIDTH_FRACTION_TABLET else DIALOG_WIDTH_FRACTION_PHONE
                setLayout(
                    (metrics.widthPixels * widthFraction).toInt(),
                    (metrics.heightPixels * DIALOG_HEIGHT_FRACTION).toInt()
                )
                setGravity(Gravity.CENTER)
            }
            // A dismissal not started by dismiss() is reported as ActivityIsDestroyedError.
            newDialog.setOnDismissListener { dismissBySystem() }
            newDialog.show()
            dialog = newDialog
        } catch (e: Exception) {
            // Any failure while showing still releases the slot, restores orientation and reports
            // InternalError.
            dismiss(ConsentManagerError.InternalError("Failed to show consent dialog: ${e.message}", e))
        }

    }

    fun dismiss(error: ConsentManagerError?) {
        try {
            // Detach the internal listener BEFORE programmatic dismiss so the synchronous
            // OnDismissListener callback doesn't re-enter this function.
            dialog?.setOnDismissListener(null)
            dialog?.dismiss()
        } catch (e: Exception) {
            ConsentLogger.print("Failed to dismiss consent dialog: ${e.message}", e)
        } finally {
            // Cleanup sits in finally, so it runs even when dismissing throws; orientation is
            // restored before activity is cleared because restoreOrientation reads it.
            restoreOrientation()
            dialog = null
            activity = null
            // Clears the slot only if this instance holds it.
            activeForm.compareAndSet(this, null)
            dismissListener?.onConsentFormDismissed(error)
            // Clearing the listener makes repeated dismiss calls report nothing.
            dismissListener = null
        }
    }

    private fun restoreOrientation() {
        // Clearing the saved value first makes a second call a no-op.
        val saved = savedOrientation ?: return
        savedOrientation = null
        val currentActivity = activity
        // Finishing or destroyed activities are left unchanged.
        if (currentActivity === null || currentActivity.isFinishing) return
        if (currentActivity.isDestroyed) return
        try {
            currentActivity.requestedOrientation = saved
        } catch (e: Exception) {
            ConsentLogger.print("Failed to restore activity orientation: ${e.message}", e)
        }
    }

    // Reached only via the system-dismiss callback. Programmatic dismiss() detaches this
    // listener before dialog.dismiss(), so it is not re-entered from there.
    // CAS-clearing is delegated to dismiss.
    private fun dismissBySystem() {
        dismiss(ConsentManagerError.ActivityIsDestroyedError("Consent dialog dismissed by the system"))
    }

    companion object {
        /**
         * One slot shared by all instances in the process.
         */
        private val activeForm = AtomicReference<ConsentFormDialog?>(null)

        private const val TABLET_MIN_WIDTH_DP = 600
        private const val DIALOG_WIDTH_FRACTION_PHONE = 0.9
        private const val DIALOG_WIDTH_FRACTION_TABLET = 0.6
        private const val DIALOG_HEIGHT_FRACTION = 0.75
    }
}
