/*
 * One listener class serves both archive kinds, chosen by the action given at construction.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.view.View
import android.widget.Toast
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Taps on archive rows that can't be opened yet (a row still loading); the action says which list
 * it serves: 0 a replica archive, 7 a newsstand archive or search list. Either way the tap goes no
 * further and the user is told the row is still loading.
 */
class ArchiveLayoutConfig(private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // A null view shows nothing. Any other action throws IllegalStateException when
            // tapped, not when built.
            0, 7 -> v?.let { Toast.makeText(it.context, R.string.ps_newsstand_stillLoading, Toast.LENGTH_SHORT).show() }
            else -> throw IllegalStateException("Unknown archive tap $action")
        }
    }
}
