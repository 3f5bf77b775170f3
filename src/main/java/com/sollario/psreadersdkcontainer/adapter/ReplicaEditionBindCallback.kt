/*
 * Called with a bound holder, it reads the row position from the view tag. It then hands the
 * supplement at that position to the adapter's bindDownloadState.
 */
package com.sollario.psreadersdkcontainer.adapter

import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Binds a supplement's row of the replica archive's first row like the archive's own rows: its
 * download button shows the state of the supplement at the row's position.
 */
class ReplicaEditionBindCallback(private val adapter: ReplicaEditionArchiveAdapter) : (ContentViewHolder) -> Unit {
    override fun invoke(holder: ContentViewHolder) {
        // A view without a position tag, a position past the supplements, or no supplements at all
        // leaves the holder as it was.
        val position = holder.itemView.getTag(R.id.tag_metaPosition) as? Int ?: return
        val supplement: ReaderEdition = adapter.supplements?.getOrNull(position) ?: return
        adapter.bindDownloadState(holder, supplement)
    }
}
