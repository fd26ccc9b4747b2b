/*
 * Tests ConsentActivity through its static hooks. The listeners record show and close into events,
 * and clear resets every static after each test, so no view or listener leaks into the next test.
 * With a view, the activity stacks the view and then its close button in rootLayout and ignores
 * back. On destroy it detaches both and reports close. With no view, it builds no layout and
 * reports close at once, without show.
 */
package com.appodeal.consent.view

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentActivityTest {

    private val events = mutableListOf<String>()

    @Before
    fun listen() {
        ConsentActivity.onShowListener = { events += "show" }
        ConsentActivity.onCloseListener = { events += "close" }
    }

    @After
    fun clear() {
        ConsentActivity.currentView = null
        ConsentActivity.onShowListener = null
        ConsentActivity.onCloseListener = null
    }

    @Test
    fun showsTheViewUnderItsCloseButtonIgnoresBackAndDetachesBothOnDestroy() {
        val view = ConsentView(RuntimeEnvironment.getApplication())
        ConsentActivity.currentView = view
        val controller = Robolectric.buildActivity(ConsentActivity::class.java).setup()
        val activity = controller.get()

        val root = activity.rootLayout!!
        assertSame(view, root.getChildAt(0))
        assertSame(view.closeButton, root.getChildAt(1))
        assertEquals(listOf("show"), events)

        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        controller.destroy()
        // Detaching matters because the same view and button may be handed to a later screen.
        assertNull(view.parent)
        assertNull(view.closeButton.parent)
        assertEquals(listOf("show", "close"), events)
    }

    @Test
    fun withNoViewOnlyTheCloseListenerRuns() {
        val activity = Robolectric.buildActivity(ConsentActivity::class.java).setup().get()

        assertNull(activity.rootLayout)
        assertEquals(listOf("close"), events)
    }
}
