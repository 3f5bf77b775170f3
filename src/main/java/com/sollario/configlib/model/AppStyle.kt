/*
 * Carries one mutable ReaderSettings slot, which is null until something sets it.
 */
package com.sollario.configlib.model

/** The app's styling of the reader, from the config or built from the app's defaults. */
class AppStyle {
    var readerSettings: ReaderSettings? = null
}
