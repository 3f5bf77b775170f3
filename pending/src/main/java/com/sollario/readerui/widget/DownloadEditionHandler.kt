package com.sollario.readerui.widget

import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.security.ISecurityCheckListener

/** Downloads the lead edition once a failed access check was put right (e.g. after logging in). */
class DownloadEditionHandler(private val edition: ReaderEdition, private val view: PSLeadEditionView) :
    ISecurityCheckListener.IAccessCheckListener {
    override fun onAccess(success: Boolean, error: ISecurityCheckListener.ACCESS_RESPONSE?, message: String?) {
        if (success) {
            view.mLeadEditionDownloadButton?.setShowWorking()
            view.fetchEdition(edition)
        }
    }
}
