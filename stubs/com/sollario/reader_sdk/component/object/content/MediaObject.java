// Stand-in for com.sollario.reader_sdk.component.object.content.MediaObject of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** A media item on a page (video, audio, gallery image): its type and target URL. */
public class MediaObject extends BaseContent {
    public String mediaType;
    public String target;
    public String title;
}
