/*
 * Parses one page JSON with PageBuilderJson and checks the model it builds. The sample holds a
 * live bar, and a labelled chain whose column holds a story, a list card and a story-list story.
 * The first test walks that tree, checking which class each item becomes, enum values read from
 * their feed names, defaults for fields that are missing or unknown, the popup found, and the ids
 * ItemIdGenerator gives. The second test checks that the parsed page survives Java serialization
 * with its nested items intact.
 */
package com.evrerel.flagship.features.sections.model

import com.evrerel.flagship.features.pagebuilder.ItemIdGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class PageBuilderJsonTest {
    /**
     * main-content items: [0] live bar; [1] chain labelled "Lakers" → column → [0] story "Win",
     * [1] list_card "card-1" holding an ad, a live blog and a plain item, [2] story-list story
     * "Listed".
     */
    private val json = """{"name":"Sports","regions":{"main-content":{"items":[
      {"item_type":"posttv/live-bar","items":[{"headline":{"text":"Live"}}]},
      {"item_type":"chain","label":{"text":"Lakers","alignment":"center"},"items":[{"item_type":"column","items":[
        {"item_type":"homepage/story","items":[{"headline":{"text":"Win","font_style":"thin","size":"huge"},
          "link":{"url":"/win","type":"gallery"},"media":{"url":"/w.jpg","art_position":"left-of-blurb","art_width":"bogus"}}]},
        {"item_type":"list_card","id":"card-1","items":[{"item_type":"ad","commercial_node":"sports/ad"},
          {"item_type":"live-blog","link":{"url":"/blog"},"entries":[{"id":"e1","headline":"First"}]},{"headline":{"text":"Plain"}}]},
        {"item_type":"story-list/story","items":[{"headline":{"text":"Listed"}}]}]}]}]}}}"""

    @Test
    fun readsItemsIntoTheirTypesWithFeedNamesAndDefaults() {
        val page = PageBuilderJson.parse(json)
        val main = page.regionsContainer.mainRegion.items
        assertTrue(main[0] is LiveVideoItemPageBuilder)
        val chain = main[1] as Chain
        assertEquals(Alignment.CENTER, chain.label.alignment)
        assertEquals(LabelStyle.LABEL_BAR, chain.label.style) // no style given
        val column = chain.items[0] as Column
        val story = column.items[0] as HomepageStory
        assertEquals("Win", story.headline.text)
        assertEquals(FontStyle.THIN_STYLE, story.headline.fontStyle)
        assertEquals(Size.HUGE, story.headline.size)
        assertEquals(LinkType.GALLERY, story.link.type)
        assertEquals(ArtPosition.LEFT_OF_BLURB, story.media.artPosition)
        assertNull(story.media.artWidth) // a value the app doesn't know
        val card = column.items[1] as Feature
        assertEquals("list_card", card.itemType)
        assertEquals("sports/ad", (card.items[0] as AdItem).commercialNode)
        val blog = card.items[1] as LiveBlogFeatureItem
        assertEquals(LinkType.NONE, blog.link.type) // no type given
        assertEquals("e1", blog.entries[0].id)
        // Exact class check: an item with no item_type stays a plain FeatureItem rather than a
        // subclass.
        assertTrue(card.items[2].javaClass == FeatureItem::class.java)
        assertEquals("Listed", (column.items[2] as StoryListStory).headline.text)

        // Only the live bar counts as a popup; no other item of the page is returned.
        assertEquals(listOf(main[0]), page.findPopup())
        val ids = ItemIdGenerator(page)
        // The id is the region name followed by the index at each level: chain 1 in main-content,
        // column 0 in the chain, story 0 in the column.
        assertEquals("main-content/1/0/0", ids.idFor(story))
        // The card's own "id" field is used as its id instead of a path.
        assertEquals("card-1", ids.idFor(card))
    }

    @Test
    fun pageSurvivesSerialization() {
        // Writes the parsed page to bytes and reads it back, so every model class reached from the
        // page must be Serializable.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(PageBuilderJson.parse(json)) }.toByteArray()
        val page = ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as PageBuilderAPIResponse
        val chain = page.regionsContainer.mainRegion.items[1] as Chain
        assertEquals("Win", ((chain.items[0] as Column).items[0] as HomepageStory).headline.text)
    }
}
