// Stand-in for com.sollario.reader_sdk.component.object.packet.AbstractDownloadPacket of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.packet;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.IContent;

/** A download and who follows it: the content, its place in a list and its progress listener. */
public abstract class AbstractDownloadPacket {
    public IContent content;
    public int position;
    public IContentManager.IContentProgressListener progressListener;

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public IContent getContent() { return content; }
    public void setContent(IContent content) { this.content = content; }
    public IContentManager.IContentProgressListener getProgressListener() { return progressListener; }
    public void setProgressListener(IContentManager.IContentProgressListener progressListener) { this.progressListener = progressListener; }
}
