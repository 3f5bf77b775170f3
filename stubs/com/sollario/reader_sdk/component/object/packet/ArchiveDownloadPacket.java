// Stand-in for com.sollario.reader_sdk.component.object.packet.ArchiveDownloadPacket of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.packet;

import androidx.recyclerview.widget.RecyclerView;

/** A download started from an archive list row: the row's view holder. */
public class ArchiveDownloadPacket extends AbstractDownloadPacket {
    public RecyclerView.ViewHolder viewHolder;

    public RecyclerView.ViewHolder getViewHolder() { return viewHolder; }
    public void setViewHolder(RecyclerView.ViewHolder viewHolder) { this.viewHolder = viewHolder; }
}
