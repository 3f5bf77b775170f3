/*
 * Checks that itemColor picks one of four color resources from two flags, night mode and whether
 * the alert was already shown, covering all four combinations.
 */
package com.evrerel.flagship.features.notification

import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Test

class UilibTest {
    @Test
    fun itemColorTellsNewFromShownByDayAndNight() {
        assertEquals(R.color.notification_item_new, itemColor(isNight = false, isShown = false))
        assertEquals(R.color.notification_item_shown, itemColor(isNight = false, isShown = true))
        assertEquals(R.color.notification_item_new_night, itemColor(isNight = true, isShown = false))
        assertEquals(R.color.notification_item_shown_night, itemColor(isNight = true, isShown = true))
    }
}
