/*
 * Shows a view, handed over through static fields, full screen and reports opening and closing to
 * static callbacks. Callers set currentView and the listeners before starting the activity;
 * without a view, onCreate calls the close callback and sets no content. onDestroy clears
 * isShowing and detaches the views.
 */
package com.appodeal.consent.view

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.RelativeLayout

class ConsentActivity : Activity() {

    companion object {

        @JvmField
        var onShowListener: ((activity: Activity) -> Unit)? = null
        @JvmField
        var onCloseListener: ((activity: Activity) -> Unit)? = null

        @JvmField
        var isShowing = false

        @JvmField
        var currentView: ConsentView? = null
    }

    @JvmField
    var rootLayout: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val currentView = currentView ?: run {
            onCloseListener?.invoke(this)
            return
        }

        val root = RelativeLayout(this)
        root.addView(currentView)
        // Added after the view so it draws on top of it.
        root.addView(currentView.closeButton)

        rootLayout = root
        setContentView(root, layout)
        // Sizes the window itself to full screen as well as its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        onShowListener?.invoke(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        isShowing = false
        // A view that still has a parent cannot be added to another, so this lets a later activity
        // reuse the shared view.
        rootLayout?.removeAllViews()
        onCloseListener?.invoke(this)
    }

    override fun onBackPressed() {
        // Back navigation is disabled while the consent view is shown.
    }
}
