/*
 * A LinearLayout that holds an optional title and a RecyclerView, both configured from XML
 * attributes. The constructor reads attributes before inflating, because they choose the inflated
 * layout, the title text and colour, and whether a layout manager is built at all.
 * setupLayoutManager builds either a grid or a horizontal list. setAdapter stores the adapter and
 * attaches it later through the RecyclerView's post queue. Failures anywhere are reported as
 * ContentException rather than thrown.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.sollario.utilities.DeviceUtils
import com.spreedinc.providers.talrotia.ladailynews.R

open class PSTitledContentRecycler : LinearLayout {
    open var mTitle: TextView? = null
    open var mRecyclerView: RecyclerView? = null
    open var mTitleString: String? = null
    open var mAdapter: BaseRecyclerViewAdapter? = null
    open var mLayoutAdapter: RecyclerView.LayoutManager? = null
    /**
     * Null means the grid attribute was absent, which is different from false. Only a non-null
     * value makes the constructor build a layout manager.
     */
    open var grid: Boolean? = null
    open var mTitleTextColor = Color.BLACK
    /**
     * This is the default layout, replaced when the styleable's index 0 attribute is set.
     */
    open var mLayoutId = R.layout.ps_widget_content_recyclerview

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        try {
            // This must precede the inflate below, since it may change mLayoutId, mTitleString and
            // mTitleTextColor.
            readAttributes(attrs)
            val view = View.inflate(context, mLayoutId, this)
            if (view != null) {
                mTitle = view.findViewById(R.id.ps_widget_contentRecyclerView_title)
                if (mTitle != null) {
                    if (!TextUtils.isEmpty(mTitleString)) {
                        mTitle?.text = mTitleString
                    } else {
                        // With no title string the title is hidden, but its colour is still
                        // applied.
                        mTitle?.visibility = GONE
                    }
                    mTitle?.setTextColor(mTitleTextColor)
                }
                mRecyclerView = view.findViewById(R.id.ps_widget_contentRecyclerView_recyclerView)
                // The layout manager is only set up when the grid attribute was present. Passing null
                // columns means a grid built here uses the device default column count.
                if (grid != null && mRecyclerView != null) {
                    setupLayoutManager(context, grid!!, null)
                }
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSTitledContentRecycler")
            contentException.setInternalException(e)
            NewsstandManager.Companion.reportException(contentException)
        }
    }

    fun readAttributes(attrs: AttributeSet?) {
        try {
            val array = context?.obtainStyledAttributes(attrs, com.sollario.readerui.R.styleable.PSTitledContentRecycler)
            if (array != null) {
                // Values are read by position within the PSTitledContentRecycler styleable array.
                mTitleString = array.getString(2)
                mTitleTextColor = array.getColor(3, Color.BLACK)
                mLayoutId = array.getResourceId(0, mLayoutId)
                try {
                    // When the attribute is missing, the exception thrown here is caught right
                    // away, so grid keeps its previous value and control goes on to recycle.
                    if (array.hasValue(1)) {
                        grid = array.getBoolean(1, false)
                    } else {
                        throw IllegalArgumentException("Attribute not defined in set.")
                    }
                } catch (e: IllegalArgumentException) {
                }
                array.recycle()
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSTitledContentRecycler")
            contentException.setInternalException(e)
            NewsstandManager.Companion.reportException(contentException)
        }
    }

    fun setupLayoutManager(context: Context?, isGrid: Boolean, columns: Int?) {
        try {
            grid = isGrid
            // The column count is the explicit value if given, otherwise 2 on a phone and 3
            // elsewhere. For example, columns null on a phone gives 2.
            var cols = 3
            if (columns != null) {
                cols = columns
            } else if (DeviceUtils.isPhone(context)) {
                cols = 2
            }
            // The list form ignores cols and lays items out horizontally, not reversed.
            mLayoutAdapter = if (isGrid) GridLayoutManager(context, cols) else LinearLayoutManager(context, HORIZONTAL, false)
            if (isGrid && mLayoutAdapter is GridLayoutManager) {
                val col = cols
                (mLayoutAdapter as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return col
                    }
                }
            }
            mRecyclerView?.layoutManager = mLayoutAdapter
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSTitledContentRecycler")
            contentException.setInternalException(e)
            NewsstandManager.Companion.reportException(contentException)
        }
    }

    open fun setAdapter(adapter: BaseRecyclerViewAdapter?) {
        try {
            mAdapter = adapter
            // Assignment is deferred to the RecyclerView's message queue. attachAdapter reads
            // mAdapter when it runs, so two quick calls both attach the latest adapter. If
            // mRecyclerView is null, the adapter is stored but this call attaches nothing.
            mRecyclerView?.post { attachAdapter(this) }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSTitledContentRecycler")
            contentException.setInternalException(e)
            NewsstandManager.Companion.reportException(contentException)
        }
    }

    companion object {
        /**
         * This is a static helper, so the recycler is passed in explicitly. It is safe against a
         * RecyclerView that became null after posting.
         */
        private fun attachAdapter(recycler: PSTitledContentRecycler) {
            try {
                if (recycler.mRecyclerView != null) {
                    recycler.mRecyclerView?.adapter = recycler.mAdapter
                }
            } catch (e: Throwable) {
                val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSTitledContentRecycler")
                contentException.setInternalException(e)
                NewsstandManager.Companion.reportException(contentException)
            }
        }
    }
}
