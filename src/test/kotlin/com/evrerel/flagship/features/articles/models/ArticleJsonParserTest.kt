/*
 * Checks ArticleJsonParser against one article that uses each kind of body item the parser knows,
 * plus one unknown item. parse is given the JSON and the URL it was requested under. The test then
 * reads back the metadata, the typed item list in document order, and the fields of the image,
 * embedded gallery and live blog items. The date helper is checked on its own for ISO stamps with
 * and without offsets and milliseconds, for epoch numbers, and for text or null it cannot read.
 * parse is also shown to throw JSONException on input that is not JSON.
 */
package com.evrerel.flagship.features.articles.models

import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel
import com.evrerel.flagship.json.GalleryItem
import com.evrerel.flagship.json.GenericImage
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleJsonParserTest {
    /**
     * The live blog entry nests its own item list, which is parsed into post items of the same
     * types as the article body.
     */
    private val json = """
        {"id": "a1", "url": "https://site.test/a1", "title": "Storm", "paywall": "paidOnly", "modified": 1700000000000,
         "authors": ["Ann", "Bo"], "tags": ["weather"],
         "items": [
           {"type": "title", "text": "Storm"},
           {"type": "date", "date": "2024-03-05T15:07:00+01:00", "subtype": "updated"},
           {"type": "text", "content": "<p>One</p>"},
           {"type": "image", "url": "https://site.test/i.jpg", "align": "left", "width": 16, "height": 9},
           {"type": "gallery", "url": "https://site.test/g", "embedded": true,
            "images": [{"url": "https://site.test/1.jpg", "caption": "first"}, {"url": "https://site.test/2.jpg"}]},
           {"type": "poll"},
           {"type": "liveblog", "belowGap": true,
            "entries": [{"id": 7, "timestamp": "2024-03-05T16:00:00Z", "author": "Ann", "items": [{"type": "text", "content": "Post"}]}]}
         ]}
    """

    @Test
    fun readsMetadataAndBodyInOrder() {
        val model = ArticleJsonParser.parse(json, "https://site.test/a1?list")
        // The id comes from the URL passed to parse, query included, not from the JSON id field.
        assertEquals("https://site.test/a1?list", model.metadata.id)
        assertEquals("paidOnly", model.g)
        assertEquals("https://site.test/a1", model.content.getShareUrl()) // falls back to the canonical URL
        assertEquals(listOf("Ann", "Bo"), model.a.e())
        // The modified field is epoch milliseconds and is used unchanged.
        assertEquals(1700000000000L, model.date.time)

        // the unknown "poll" item is skipped
        assertEquals(listOf(TitleModel::class, DateModel::class, TextItem::class, MediaItem::class,
            GalleryParentItem::class, LiveBlogModel::class), model.items.map { it::class })
        // The +01:00 offset is applied, so this instant is 3,600,000 ms (one hour) before the same
        // clock time in UTC, as the date checks below confirm.
        assertEquals(1709647620000L, (model.items[1] as DateModel).date.time)
        val image = model.items[3] as MediaItem
        // The left alignment maps to 1, and this image item is not full width.
        assertEquals(1, image.alignment)
        assertFalse(image.fullWidth)
        assertEquals("https://site.test/i.jpg", (image.media as GenericImage).url)

        val gallery = model.items[4] as GalleryParentItem
        assertTrue(gallery.isEmbedded)
        assertEquals("https://site.test/1.jpg", gallery.url) // shows as its first photo
        assertEquals("first", gallery.caption)
        assertEquals(2, gallery.galleryItems.size)
        // Each gallery photo carries the gallery's own URL, not the URL of its image.
        assertEquals("https://site.test/g", gallery.galleryItems[1].galleryUrl)
        assertEquals("https://site.test/g", (gallery.media as GalleryItem).galleryUrl)

        val blog = model.items[5] as LiveBlogModel
        assertTrue(blog.isBelowGap)
        // belowGap is false for an item that has no such field.
        assertFalse(model.items[0].isBelowGap)
        assertEquals(7L, blog.entries[0].id)
        assertEquals("Post", (blog.entries[0].postItems[0] as TextItem).content)
    }

    @Test
    fun datesAndErrors() {
        // A stamp ending in Z is UTC. The +01:00 stamp of the same clock time on the next line is
        // 3,600,000 ms earlier, and the millisecond fraction in it is accepted.
        assertEquals(1709651220000L, ArticleJsonParser.date("2024-03-05T15:07:00Z").time)
        assertEquals(1709647620000L, ArticleJsonParser.date("2024-03-05T15:07:00.000+01:00").time)
        // A number is taken as epoch milliseconds.
        assertEquals(5L, ArticleJsonParser.date(5).time)
        // Text that cannot be read as a date, and null, both give null rather than an exception.
        assertNull(ArticleJsonParser.date("yesterday"))
        assertNull(ArticleJsonParser.date(null))
        assertThrows(JSONException::class.java) { ArticleJsonParser.parse("<html>", "u") }
    }
}
