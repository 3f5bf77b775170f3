/*
 * Shows the email-confirmation layout and passes taps on its resend button to the host, which must
 * implement Interaction. The host is stored when the fragment attaches and cleared when it
 * detaches, so clicks in between reach it and later clicks are dropped.
 */
package com.main.paywall.ui

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.spreedinc.providers.talrotia.ladailynews.R

class EmailConfirmFragment : Fragment() {

    var interaction: Interaction? = null
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A null host throws NullPointerException and any other host without Interaction throws
        // ClassCastException, so interaction only ever holds a valid host.
        if (context !is Interaction) {
            if (context == null) {
                throw NullPointerException("Can not cast null to ${Interaction::class.java.simpleName}")
            } else {
                throw ClassCastException("${context::class.java} must implement ${Interaction::class.java.simpleName}")
            }
        }
        interaction = context
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Same check as the Context overload.
        if (activity !is Interaction) {
            if (activity == null) {
                throw NullPointerException("Can not cast null to ${Interaction::class.java.simpleName}")
            } else {
                throw ClassCastException("${activity::class.java} must implement ${Interaction::class.java.simpleName}")
            }
        }
        interaction = activity
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null inflater yields no view.
        return inflater?.inflate(R.layout.fragment_email_confirm, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // resendLinkFrom does nothing from now on.
        interaction = null
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the view or button is absent, no listener is attached.
        view?.findViewById<Button>(R.id.action_resend_link)?.setOnClickListener {
            resendLinkFrom(it)
        }
    }

    private fun resendLinkFrom(it: View) {
        interaction?.resendLink()
    }

    interface Interaction {
        fun resendLink()
    }
}
