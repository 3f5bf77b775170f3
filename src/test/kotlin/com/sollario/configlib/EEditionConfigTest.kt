/*
 * Tests the reader SDK's config library: parsing the bundled config into toolbar models,
 * downloading a remote config from a local FileServer into the engine's config, detecting
 * cache-key changes, and the parser's edge cases for toolbar items. setUp gives each test a new
 * ReaderManager registered as the shared instance, and tearDown stops the server after every test.
 * Downloads finish asynchronously, so the tests poll with await, which drains the main looper
 * until a condition holds.
 */
package com.sollario.configlib

import android.os.Looper
import com.sollario.configlib.model.CacheKeyModel
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.parser.ConfigParser
import com.sollario.configlib.parser.config.ToolbarConfigParser
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState.ITEM_STATE
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import replacement.server.FileServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EEditionConfigTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var manager: ReaderManager
    private val server = FileServer()

    @Before
    fun setUp() {
        manager = ReaderManager(app)
        // Registers this test's new manager as the shared instance, so no state carries over from
        // an earlier test.
        ReaderManagerInstance.init(manager, null, null)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Polls for up to 10 seconds, running queued main-looper work between checks and sleeping 10
     * ms each time. The final assertion checks done() once more, so a condition met just as time
     * runs out still passes; otherwise it fails with "timed out".
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    /**
     * This bundled text is both parsed directly and served as the remote config file.
     */
    private fun bundledConfig() = app.resources.openRawResource(R.raw.ps_sdk_config).bufferedReader().readText()

    @Test
    fun bundledConfigParsesIntoToolbarsWithActions() {
        val model = manager.parserManager.parse(ConfigParser(ConfigInstance(manager)), bundledConfig(), null) as ConfigModel
        assertEquals("ladn-eedition", model.applicationGuid)
        assertEquals("#FFFFFF", model.app?.backgroundColor)
        val header = model.headerToolbar!!.config!!
        val bookmark = header.rightItems!![0]
        assertEquals(ActionName.ADD_BOOKMARK.configName, bookmark.getCurrentConfigItemState()!!.action.name)
        val active = bookmark.getState(ITEM_STATE.ACTIVE)!!
        assertEquals(ActionName.REMOVE_BOOKMARK.configName, active.action.name)
        assertEquals("bookmark_active_icon", active.url)
        assertEquals(ActionName.SHARE_PAGE.configName, header.rightItems!![1].getCurrentConfigItemState()!!.action.name)
        // The configured padding of 8 is scaled to pixels by screen density; at density 1.5,
        // Math.round(8 * 1.5) gives 12.
        assertEquals(Math.round(8 * app.resources.displayMetrics.density), model.headerToolbar!!.leftItemPadding!!.left)
        val textSize = model.footerToolbar!!.config!!.middleItems!![1]
        // The text-size menu's options appear in this order, each carrying its size under the
        // FONT_SIZE argument.
        assertEquals(listOf("textSizeSmall", "textSizeMedium", "textSizeLarge", "textSizeXLarge"),
            textSize.items!!.map { it.getState(ITEM_STATE.DEFAULT)!!.action.args["FONT_SIZE"] })
        assertEquals(3, header.items.itemCount)
    }

    @Test
    fun remoteConfigIsDownloadedParsedAndStoredInTheEngine() {
        val folder = File(app.filesDir, "served").apply { mkdirs() }
        File(folder, "ladn-eedition.json").writeText(bundledConfig())
        File(folder, "key.json").writeText("""{"key":"k1","lastModified":"42"}""")
        // The base URL uses the port returned by start, so it points at the server holding the two
        // files written above.
        val base = "http://127.0.0.1:${server.start(folder, 0)}/"
        val instance = ConfigInstance(manager)

        var loaded: ConfigModel? = null
        // The test expects the placeholders to be filled from the guid argument, so the request
        // asks for the served ladn-eedition.json. The starting key k0/41 differs from the served
        // k1/42.
        instance.downloadConfig(base + "{{{applicationGuid}}}.json?cb={{{cacheBuster}}}", "ladn-eedition",
            CacheKeyModel("k0", "41"), object : ConfigListener {
                override fun onConfigLoaded(configModel: ConfigModel?) { loaded = configModel }
            })
        await { loaded != null }
        val config = manager.configManager.config
        // assertSame requires the engine to hold the very toolbar objects from the parsed model,
        // not copies.
        assertSame(loaded!!.headerToolbar!!.config, config.reader.header)
        assertSame(loaded!!.footerToolbar!!.config, config.reader.footer)
        assertEquals("#FFFFFF", config.reader.settings.backgroundColor)
        assertTrue(config.reader.getSettings()!!.navbarOverlayMode)

        val changes = ArrayList<Boolean>()
        val keyListener = object : UpdateConfigListener {
            override fun onCacheKey(cacheKey: CacheKeyModel, changed: Boolean) { changes += changed }
            override fun failed(e: Exception?) {}
        }
        // The first key download reports changed = true because k1/42 differs from the stored
        // k0/41. The second call is made only after that callback, so the list order is fixed, and
        // it reports false because the key now matches.
        assertTrue(instance.downloadConfigCacheKey(base + "key.json", "ladn-eedition", keyListener))
        await { changes.size == 1 }
        instance.downloadConfigCacheKey(base + "key.json", "ladn-eedition", keyListener)
        await { changes.size == 2 }
        assertEquals(listOf(true, false), changes)
        assertEquals("42", instance.cacheKey?.lastModified)
    }

    @Test
    fun toolbarItemRules() {
        val parser = ToolbarConfigParser(ConfigInstance(manager))
        // Subscription and login are set before parsing because the login item's state depends on
        // them.
        manager.securityManager.setSubscription(true)
        manager.securityManager.setLoggedIn(true)
        // Of the five entries, the bare string is dropped, leaving four items, so the webview
        // entry is items[2] and the bookmark is items[3].
        val items = parser.parseToolbarItems(JSONArray("""[
            {"type":"login","text":"Log in"},
            {"type":"button","action":"None","text":"Plain"},
            "not an item",
            {"type":"webview","action":"","iconUrl":"https://example.com/help"},
            {"type":"button","action":"Bookmark","states":{"active":{"url":"mine"},"bogus":{"url":"x"}}}]"""), null, "#FF0000")!!
        assertEquals(4, items.size)
        val login = items[0]
        // A subscriber sees the disabled inactive state even when logged in
        assertEquals(ITEM_STATE.INACTIVE, login.getCurrentState())
        assertFalse(login.getCurrentConfigItemState()!!.enabled)
        assertEquals("logout", login.getState(ITEM_STATE.ACTIVE)!!.action.args["VALUE"])
        // An action of "None" produces a null action.
        assertNull(items[1].getCurrentConfigItemState()!!.action)
        // A webview item with an empty action takes its iconUrl as the URI argument.
        assertEquals("https://example.com/help", items[2].getCurrentConfigItemState()!!.action.args["URI"])
        val bookmark = items[3]
        assertEquals("mine", bookmark.getState(ITEM_STATE.ACTIVE)!!.url)
        // The colour string passed as the third argument becomes the state's ARGB background, with
        // full alpha added: 0xFFFF0000.
        assertEquals(0xFFFF0000.toInt(), bookmark.getState(ITEM_STATE.ACTIVE)!!.backgroundColor)

        // a data menu with no items of its own gets the built-in ones; the storage choices are leaves
        val data = parser.parseToolbarItems(JSONArray("""[{"type":"data","text":"Data"}]"""), null)!![0]
        val storage = data.items!!.first { it.label == "Edition Storage" }.items!!
        assertEquals(app.resources.getStringArray(R.array.dataManagement_text).toList(), storage.map { it.label })
        // Leaf entries have null children, not empty lists.
        assertTrue(storage.all { it.items == null })

        // a radio group's options keep their own actions; one without an action logs in
        val radio = parser.parseToolbarItems(JSONArray("""[{"type":"radioGroup","subgroup":{"name":"Mode","items":[
            {"type":"radioItem","action":"Bookmark","text":"Keep"},{"type":"radioItem","text":"Sign in"}]}}]"""), null)!![0].items!!
        // The radio option with no action gets the login action.
        assertEquals(listOf("Bookmark", "login"), radio.map { it.action })

        // Empty arrays give null rather than empty lists, and an empty keyline object gives height
        // 0.
        assertNull(parser.parseActions(JSONArray()))
        assertNull(parser.parseToolbarItems(JSONArray(), null))
        assertEquals(listOf("phone", "tablet"), parser.parseHideOn(JSONArray("""["phone", "tablet"]""")))
        assertEquals(0, parser.parseKeylineConfig(JSONObject("{}"))!!.height)
    }
}
