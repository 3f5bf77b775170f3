/*
 * A tap listener whose action, fixed at construction, picks the reaction.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.view.View
import android.widget.Toast
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Taps on publication rows that can't be opened yet; the action says which: 7 a magazine still
 * loading, which tells the user so.
 */
class PublicationActions(private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // A null view shows nothing. Any other action throws IllegalStateException when
            // tapped.
            7 -> v?.let { Toast.makeText(it.context, R.string.ps_newsstand_stillLoading, Toast.LENGTH_SHORT).show() }
            else -> throw IllegalStateException("Unknown publication tap $action")
        }
    }
}
