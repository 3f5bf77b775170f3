/*
 * Names the widget's three display states, plus two aliases for Java callers.
 */
package com.dorbeza.widgets

/**
 * What the home-screen widget shows: the loader, the headlines, or the no-internet view. The
 * update worker names the last two LOADED and ERROR_NO_INTERNET; those are the same states.
 */
enum class WidgetState {
    LOADING,
    DEFAULT,
    NO_INTERNET;

    companion object {
        @JvmField
        val LOADED = DEFAULT

        @JvmField
        val ERROR_NO_INTERNET = NO_INTERNET
    }
}
