package com.sollario.configlib.model

/** The looks of the reader's screens, and whether loading screens show the edition's name. */
class ReaderSettings(
    var editionsBrowser: StyleSettings? = null,
    var pageBrowser: StyleSettings? = null,
    var myContentBrowser: StyleSettings? = null,
    var loadingScreens: ExtendedStyleSettings? = null,
    var helperScreens: ExtendedStyleSettings? = null
) {
    var useEditionNameLoadingScreen: Boolean = true
}
