/*
 * Pairs a plain frame layout with a separate close button for the consent screen.
 */
package com.appodeal.consent.view

import android.content.Context
import android.widget.Button
import android.widget.FrameLayout

/**
 * The view that [ConsentActivity] shows full screen. Its [closeButton] is not a child of the view:
 * the activity lays it out above the view, and the host decides what a click does.
 */
class ConsentView(context: Context) : FrameLayout(context) {

    /**
     * There is one button per view, so a screen must detach it before another screen adds it.
     */
    val closeButton: Button = Button(context).apply { text = "Close" }
}
