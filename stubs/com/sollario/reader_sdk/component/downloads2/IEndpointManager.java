// Stand-in for com.sollario.reader_sdk.component.downloads2.IEndpointManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.downloads2;

import android.net.Uri;

/** Where the reader's images and share links are. */
public interface IEndpointManager {
    /** The image of an edition's page by number ("first" for the cover). */
    Uri getImageByPnumEndpoint(String editionGuid, String pageNum, String width, long lastModified);

    /** The image of an edition's page by number (null for the cover) at a width and height. */
    Uri getImageEndpoint(String editionGuid, String pageNum, String width, String height, long lastModified);

    /** The image of a page by its id. */
    Uri getPageJpgEndpoint(String pageId, long lastModified);

    Uri getPageJpgEndpoint(String pageId, boolean encrypted, long lastModified);

    /** A link to a page of an edition for sharing. */
    String getShareLink(String editionGuid, int pageNum);
}
