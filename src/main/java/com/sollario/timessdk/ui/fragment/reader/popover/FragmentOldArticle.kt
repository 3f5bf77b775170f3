/*
 * Shows a reader popover for a single page taken from the local database and lets the host react
 * when the user acts on it. setupArguments reads the page and edition ids from the fragment's
 * arguments. loadContentFromDb then asks the content manager for that one page as a template page.
 * onContentReady posts an action that blocks reader touches behind the dialog. setupViews wires
 * the close and update buttons to click listeners, and notifyListener passes the edition id on to
 * the host.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader
import com.spreedinc.providers.talrotia.ladailynews.R

import clicks.OldArticleClickListener

open class FragmentOldArticle : BookmarkReader() {

    /**
     * Filled only from the "arg_pageId" argument; while it is null, loadContentFromDb sends an
     * empty id list.
     */
    var pageId: String? = null;
    var editionId: String? = null;

    var closeButton: View? = null;

    /**
     * Set by the host; when it is null, notifyListener does nothing.
     */
    var listener: IOldContentListener? = null;

    /**
     * Builds a list holding at most one id, so the page query depends on setupArguments having set
     * pageId beforehand. Any throwable is reported instead of being rethrown, which can leave the
     * progress indicator showing.
     */
    override fun loadContentFromDb() {
        try {
            showProgress();

            val options = ContentOptions();
            options.pageType = "template";

            val pageIds = ArrayList<String>();
            if (pageId != null) {
                pageIds.add(pageId!!);
            }
            pageIds.trimToSize();

            // The result is delivered to a PageListFromDbListener that is given this fragment, not
            // returned here.
            ReaderManagerInstance.getInstance().contentManager.getPageListFromDb(pageIds, options, PageListFromDbListener(this));
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e));
        }
    }

    override fun onContentReady() {
        try {
            // Runs on the pager's message queue rather than right away; if readerPager is null, no
            // action is sent.
            readerPager?.post { ReaderManagerInstance.getInstance().actionManager.notify(Action(Action.ActionName.BLOCK_READER_TOUCH_DIALOG, javaClass.simpleName, Action.ActionParam.FLAG, true)) };
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e));
        }
    }

    fun notifyListener() {
        try {
            // If onEditionSelected is not overridden, its default forwards to
            // onOldContentNotified, so such hosts are still told.
            listener?.onEditionSelected(editionId);
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e));
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_template_oldcontent;
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args);

        if (args != null) {
            try {

                if (args.containsKey("arg_pageId")) {
                    // The safe cast stores null for a non-String value instead of throwing.
                    this.pageId = args.get("arg_pageId") as? String;
                }

                if (args.containsKey("arg_edition_id")) {
                    this.editionId = args.get("arg_edition_id") as? String;
                }
            } catch (throwable: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable));
            }
        }
    }

    override fun setupViews(view: View?) {
        super.setupViews(view);

        if (view != null) {
            try {
                closeButton = view?.findViewById(R.id.oldContent_closeButton);
                // The integer tells the two buttons apart: 0 for close here and 1 for update
                // below, each sharing this fragment.
                closeButton?.setOnClickListener(OldArticleClickListener(this, 0));

                view.findViewById<AppCompatButton>(R.id.oldContent_updateButton)?.let {
                    it.setOnClickListener(OldArticleClickListener(this, 1))
                }
            } catch (throwable: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable));
            }
        }
    }

    /** Hears that the old-content notice was seen, or that its edition is to be opened. */
    interface IOldContentListener {
        fun onOldContentNotified()

        /**
         * The default body lets implementers supply only onOldContentNotified.
         */
        fun onEditionSelected(editionId: String?) {
            onOldContentNotified()
        }
    }
}
