/*
 * Shows a simple fragment whose title text comes from the "arg_content" argument. setupArguments
 * stores the text, setupViews finds the title view, and setupComponents copies the text into that
 * view. Text only appears when both earlier steps have already filled their fields. Each step
 * catches any throwable, prints it and reports it to ReaderManager rather than letting it escape.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.spreedinc.providers.talrotia.ladailynews.R

open class FragmentWorking : BaseFragment() {

    var titleView: AppCompatTextView? = null;
    /**
     * Null until setupArguments finds an "arg_content" String; a value of another type also leaves
     * it null.
     */
    var content: String? = null;

    override fun getLayout(): Int {
        return R.layout.fragment_working;
    }


    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args);

        if (args != null) {

            try {
                if (args.containsKey("arg_content")) {
                    this.content = args.get("arg_content") as? String;
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace();
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable));
            }
        }
    }


    override fun setupComponents() {
        super.setupComponents();

        try {
            // Both fields must be set, otherwise the title keeps whatever text the layout gives
            // it.
            if (content != null && titleView != null) {
                titleView?.setText(content!!);
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace();
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable));
        }
    }

    override fun setupViews(view: View?) {
        super.setupViews(view);

        if (view != null) {
            try {
                // A layout without this id leaves titleView null, so setupComponents then writes
                // nothing.
                titleView = view.findViewById(R.id.working_title);
            } catch (throwable: Throwable) {
                throwable.printStackTrace();
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable));
            }
        }
    }
}
