// Stand-in for com.sollario.reader_sdk.component.object.packet.ArchiveDownloadPacket of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.packet;

import androidx.recyclerview.widget.RecyclerView;

/** A download started from an archive list row: the row's position and view holder. */
public class ArchiveDownloadPacket extends AbstractDownloadPacket {
    public int position;
    public RecyclerView.ViewHolder viewHolder;

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public RecyclerView.ViewHolder getViewHolder() { return viewHolder; }
    public void setViewHolder(RecyclerView.ViewHolder viewHolder) { this.viewHolder = viewHolder; }
}
