/*
 * Builds the reader's default style and the subscriptions menu items under Robolectric and checks
 * the values they carry. The style test reaches nested settings through non-null assertions, so a
 * missing section fails with a NullPointerException rather than an assertion message. The menu
 * test checks each of an item's three states in turn.
 */
package com.sollario.timessdk

import android.app.Application
import com.sollario.configlib.util.TemplateConsts.TemplateFonts
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState.ITEM_STATE
import com.sollario.timessdk.util.builder.DefaultStyleBuilder
import com.sollario.timessdk.util.builder.SubscriptionsMenuBuilder
import com.selrator.TestCoreApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The reader's default styling and the subscriptions menu items the SDK adds to the settings menu. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class DefaultStylesTest {
    /**
     * The Robolectric application. Its resources supply the style's fonts and colours, and both
     * builders are given it.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun defaultStyleIsBuiltFromTheAppsResourcesAndNeedsTheApplication() {
        // The application must be set before createAppStyle is called. A builder without one
        // returns null, as the last check of this test shows.
        val style = DefaultStyleBuilder().apply { application = app }.createAppStyle()!!
        val reader = style.readerSettings!!

        // Fonts are a map keyed by the template font constants. Only the editions browser's title
        // font is checked, by colour, name and size.
        val editionTitle = reader.editionsBrowser!!.fonts!![TemplateFonts.FONT_TITLE]!!
        assertEquals("rgb(0, 0, 0)", editionTitle.colour)
        assertEquals("Lato-Bold", editionTitle.name)
        assertEquals(18f, editionTitle.size)
        // Colours are compared as strings, mostly in "rgb(r, g, b)" form. The saved-pages tint
        // below is a hex string instead, so both formats occur.
        assertEquals("rgb(0, 94, 184)", reader.editionsBrowser!!.tintColour)
        // the page browser is tinted with the secondary text colour and carries a toolbar
        assertEquals("rgb(102, 102, 102)", reader.pageBrowser!!.tintColour)
        assertNotNull(reader.pageBrowser!!.toolbar)
        // the saved-pages browser is tinted with the colour of tabs without a section
        assertEquals("#EEEEEE", reader.myContentBrowser!!.tintColour)
        // helper screens have an exit button, loading screens none
        assertEquals("Exit", reader.helperScreens!!.exitButton!!.label)
        assertNull(reader.loadingScreens!!.exitButton)

        assertNull(DefaultStyleBuilder().createAppStyle())
    }

    @Test
    fun subscribeItemIsActiveAsSubscribedWithoutActionAndOpensItsViewByDefault() {
        // A new item starts in its DEFAULT state. Each state carries its own label, enabled flag
        // and optional action, and a custom-view action names its view in the CUSTOM_VIEW
        // argument.
        val item = SubscriptionsMenuBuilder(app).createSubscribeItem(3)!!

        assertEquals(ITEM_STATE.DEFAULT, item.getCurrentState())
        val default = item.getState(ITEM_STATE.DEFAULT)!!
        assertEquals("openCustomView", default.action.name)
        assertEquals("Subscribe", default.action.args["CUSTOM_VIEW"])
        val active = item.getState(ITEM_STATE.ACTIVE)!!
        assertEquals("Subscribed", active.label)
        assertNull(active.action)
        val inactive = item.getState(ITEM_STATE.INACTIVE)!!
        assertFalse(inactive.enabled)
        assertNull(inactive.action)

        // The divider is built the same way. Its default action opens the view named "or", and its
        // inactive state also has no action.
        val divider = SubscriptionsMenuBuilder(app).createDividerItem(0)!!
        assertEquals("or", divider.getState(ITEM_STATE.DEFAULT)!!.action.args["CUSTOM_VIEW"])
        assertNull(divider.getState(ITEM_STATE.INACTIVE)!!.action)
    }
}
