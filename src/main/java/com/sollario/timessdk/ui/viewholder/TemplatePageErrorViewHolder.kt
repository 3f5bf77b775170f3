/*
 * Shows an error card for a template page: the user-facing translated message, plus a debug panel
 * with the error name, request URL and network failure details. setupErrorCard looks up the debug
 * views inside the card's root, and showError later fills them in, so the card must be set up
 * before errors are shown.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.android.volley.VolleyError
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.viewholders.PopupErrorCardVH
import com.spreedinc.providers.talrotia.ladailynews.R

open class TemplatePageErrorViewHolder(vg: ViewGroup?, clickListener: View.OnClickListener?, listener : View.OnClickListener?) : PopupErrorCardVH(vg, clickListener, listener){

    /**
     * Debug Option views
     */
    var debugOptionsContainer: ViewGroup? = null
    var debugTextView: AppCompatTextView? = null

    override fun getErrorCardLayout(): Int {
        // The debug panel appears only if this layout has the templatePage_error_debugOptions
        // container; without it showError sets just the message.
        return R.layout.item_template_errorcard
    }

    override fun setupErrorCard() {
        super.setupErrorCard()
        try {

            //Debug Options
            debugOptionsContainer = mRootView?.findViewById(R.id.templatePage_error_debugOptions)
            // The debug text is searched only inside the container, so it is null whenever the
            // container is.
            if(debugOptionsContainer != null)
            {
                debugTextView = debugOptionsContainer?.findViewById(R.id.templatePage_error_debugText)
            }
        }
        catch (throwable: Throwable)
        {
            //Report error
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
        }
    }

    fun showError(contentException: ContentException?)
    {
        // A null exception leaves the card unchanged.
        if(contentException != null)
        {
            // With a VolleyError of status 404 for URL u, the debug text reads "NAME : u", a line
            // break, then the message and "HTTP 404"; any missing part prints as null.
            try {

                //Set SDK translated message
                mTextView?.text = contentException.getError().getUserMsg(mTextView!!.context).toString()

                //Show debug log if is hidden
                val debugOptions = debugOptionsContainer
                // The panel is revealed through post only when not already visible, so repeated
                // errors queue no extra visibility changes.
                if (debugOptions != null && debugOptions.visibility != View.VISIBLE) {
                    debugOptions.post { debugOptions.visibility = View.VISIBLE }
                }

                //Network error behind this failure, if any
                val volleyError = contentException.params?.get("arg_error") as? VolleyError

                //Show error name, url and network details in debug text
                debugTextView?.text = "${contentException.getError()?.name()} : ${contentException.params?.get("arg_url")} \r\n ${volleyError?.message}, HTTP ${volleyError?.networkResponse?.statusCode}"
            }
            catch (throwable: Throwable)
            {
                //Report error
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
            }
        }
    }
}
