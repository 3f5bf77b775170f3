/*
 * Groups the per-screen styles with three display flags. By default, edition names are shown and
 * the publication name is hidden.
 */
package com.sollario.configlib.model

/** The looks of the reader's screens, and whether loading screens show the edition's name. */
class ReaderSettings(
    var editionsBrowser: StyleSettings? = null,
    var pageBrowser: StyleSettings? = null,
    var myContentBrowser: StyleSettings? = null,
    var loadingScreens: ExtendedStyleSettings? = null,
    var helperScreens: ExtendedStyleSettings? = null
) {
    /**
     * True unless the config turns it off.
     */
    var useEditionNameLoadingScreen: Boolean = true

    /** The look of the reader's own popovers and pages. */
    var styleSettings: StyleSettings? = null

    /** Whether popovers name the edition (else a default name), and loading screens the publication. */
    var showEditionName: Boolean = true
    var showPublicationName: Boolean = false

    /**
     * Returns the helper screens' style, not the loading screens' style.
     */
    val extendedStyleSettings: ExtendedStyleSettings? get() = helperScreens
}
