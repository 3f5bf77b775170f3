/*
 * Holds the read marker settings, off with zero hours unless the config sets both fields.
 */
package com.selrator.config

/**
 * How long an article stays marked as read on the section fronts.
 */
class ReadIndicatorExpiry {
    var enabled: Boolean = false
    var hours: Int = 0
}
