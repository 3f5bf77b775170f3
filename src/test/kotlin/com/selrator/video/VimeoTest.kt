/*
 * Checks how VimeoHandler picks a progressive file from a parsed VimeoRequest. It takes the
 * tallest file at or below 720; if there is none, it takes the shortest taller one; with no files
 * it returns null.
 */
package com.selrator.video

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VimeoTest {
    /**
     * Builds the request JSON with one progressive entry per given height, each url being u
     * followed by its height, so the chosen url names the height that won.
     */
    private fun files(vararg heights: Int) = VimeoRequest.parse(
        """{"video": {"title": "T"}, "request": {"files": {"progressive": [${heights.joinToString { """{"url": "u$it", "height": $it}""" }}]}}}""")

    @Test
    fun playsTheTallestFileUpTo720() {
        val handler = VimeoHandler()
        assertEquals("T", files().title)
        // 720 beats 540 and 360, and 1080 is above the limit, so u720 is picked.
        assertEquals("u720", handler.getVideoUrl(files(360, 1080, 720, 540)))
        assertEquals("u1080", handler.getVideoUrl(files(2160, 1080))) // only taller ones: the smallest
        assertEquals("u360", handler.getVideoUrl(files(1080, 360)))
        assertNull(handler.getVideoUrl(files()))
    }
}
