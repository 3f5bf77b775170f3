package com.sollario.readerui.fragment

import androidx.fragment.app.FragmentActivity
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.security.ISecurityCheckListener

/** Opens the edition once a failed access check was put right (e.g. after logging in). */
internal class EditionAccessCallback(
    private val fragment: UIBaseFragment<*, *>,
    private val activity: FragmentActivity,
    private val edition: ReaderEdition
) : ISecurityCheckListener.IAccessCheckListener {
    override fun onAccess(success: Boolean, error: ISecurityCheckListener.ACCESS_RESPONSE?, message: String?) {
        if (success) fragment.manager?.loadEdition(activity, edition)
    }
}
