/*
 * Picks one of four color resources from night mode and shown state, for example shown at night
 * gives notification_item_shown_night.
 */
package com.evrerel.flagship.features.notification

import com.spreedinc.providers.talrotia.ladailynews.R

fun itemColor(
  isNight: Boolean,
  isShown: Boolean
): Int {
  return if (isShown) {
    if (isNight) R.color.notification_item_shown_night else R.color.notification_item_shown
  } else {
    if (isNight) R.color.notification_item_new_night else R.color.notification_item_new
  }
}
