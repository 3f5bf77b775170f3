/*
 * Configures the base reader manager during construction.
 */
package com.sollario.readerui.component

import android.app.Application
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.fragment.reader.PSPopupReader

/** The reader manager of the newsstand: the reader opens popups in the popup reader. */
class NewsstandReaderManager(application: Application?) : ReaderManager(application) {
    init {
        // Runs in init, so the popup class is set before the manager can be used to open a popup.
        classManager.setPopupsClass(PSPopupReader::class.java)
    }
}
