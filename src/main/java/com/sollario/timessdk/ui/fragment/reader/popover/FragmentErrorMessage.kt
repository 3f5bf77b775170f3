/*
 * Shows an error popover with a message and an OK button that reports the dismissal through
 * dismissListener. setupArguments reads the message, setupViews finds the button and description
 * view, and setupComponents wires the click, tints the button and sets the text. setupComponents
 * works only on the view fields that setupViews assigns. Each method prints any Throwable and
 * reports it through ReaderManager.reportError.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

class FragmentErrorMessage : FragmentWorking() {

    override fun getLayout(): Int {
        return R.layout.fragment_error_message
    }

    var okButton: AppCompatButton? = null
    var descriptionView: AppCompatTextView? = null
    /**
     * Null when "arg_error" is missing or not a String; the description then keeps the layout's
     * text.
     */
    var errorMessage: String? = null

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        try {
            if (args != null && args.containsKey("arg_error")) {
                errorMessage = args["arg_error"] as? String
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            okButton?.let { button ->
                button.setOnClickListener {
                    // The listener is read at tap time, so it may be assigned after setup.
                    dismissListener?.onDismiss()
                }

                // Runs only when a primary colour is configured; setBackgroundColor swaps the
                // button's background drawable for a flat colour.
                SdkManagerInstance.instance?.configModel?.app?.theme?.primaryColour?.let { colourResource ->
                    button.setBackgroundColor(
                        ColourUtils.convertResourceToColour(
                            colourResource
                        )
                    )
                }
            }
            errorMessage?.let { message ->
                descriptionView?.let {
                    it.text = message
                }
            }

        } catch (e: Throwable) {
            e.printStackTrace()
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun setupViews(view: View?) {
        super.setupViews(view)
        try {
            view?.let {
                okButton = view.findViewById(R.id.error_okButton)

                descriptionView = view.findViewById(R.id.error_description)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * Typed as the base IDismissListener, so an IErrorDismissedListener can be assigned here.
     */
    var dismissListener: IDismissListener? = null

    /** The reader screen's listener for the dismissed error. */
    interface IErrorDismissedListener : IDismissListener {
        fun onDialogDismissed()

        /**
         * Forwards to onDialogDismissed, so implementers write only that method.
         */
        override fun onDismiss() {
            onDialogDismissed()
        }
    }
}
