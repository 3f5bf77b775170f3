/*
 * Checks that SettingsConfigParser turns a settings object into groups kept in source order, each
 * with its toolbar items, plus a header toolbar built from header.page, and no footer when none is
 * given. A ReaderManager is registered as the shared instance before the ConfigInstance passed to
 * the parser is built. A null input gives null.
 */
package com.sollario.configlib.parser

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.parser.config.SettingsConfigParser
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsConfigParserTest {
    @Test
    fun settingsMenuKeepsItsPagesInOrderWithTheirItemsAndBars() {
        val manager = ReaderManager(RuntimeEnvironment.getApplication())
        ReaderManagerInstance.init(manager, null, null)
        val settings = SettingsConfigParser(ConfigInstance(manager)).parseSettings(JSONObject("""
            {"groups": [{"title": "Reading", "items": [{"type": "button", "action": "Bookmark"}, {"type": "button", "action": "Share"}]},
                        {"title": "Empty"}],
             "header": {"page": {"height": 48, "leftItems": [{"type": "button", "action": "BackToSection"}]}}}
        """))!!

        assertEquals(listOf("Reading", "Empty"), settings.groups!!.map { it.title })
        // Both the Bookmark and Share buttons of the first group are parsed, and each becomes a
        // ToolbarItem.
        assertEquals(2, settings.groups!![0].items!!.size)
        assertTrue(settings.groups!![0].items!!.all { it is ToolbarItem })
        // a page without items has none, and a menu without a footer has no footer bar
        assertNull(settings.groups!![1].items)
        // The header is cast to ToolbarConfig to read the height given under header.page.
        assertEquals(48, (settings.header as com.sollario.configlib.model.ToolbarConfig).height)
        assertNull(settings.footer)
        // isEmpty is false here, because the settings hold groups and a header.
        assertTrue(!settings.isEmpty())
        assertNull(SettingsConfigParser(ConfigInstance(manager)).parseSettings(null))
    }
}
