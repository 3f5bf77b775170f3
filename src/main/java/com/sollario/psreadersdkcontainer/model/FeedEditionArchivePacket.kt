/*
 * A plain holder linking a running download's listener to the edition, row position and view
 * holder that show it. All fields start empty until the download starts.
 */
package com.sollario.psreadersdkcontainer.model

import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.timessdk.util.IPublishedEditionListener

/** What a running edition download reports to: the edition, its row, the row's holder and the listener. */
class FeedEditionArchivePacket {
    var content: IBrowsable? = null
    /**
     * Stays -1 until a row is assigned.
     */
    var position: Int = -1
    var viewHolder: RecyclerView.ViewHolder? = null
    var progressListener: IPublishedEditionListener? = null
}
