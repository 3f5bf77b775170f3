// Stand-in for the endpoint manager of the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.downloads2;

import android.net.Uri;
import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;

import java.io.File;

/**
 * Image and share addresses under the content root: images/EDITION_GUID/PAGE_NUM (page images by
 * number, "first" for the cover), images/pages/PAGE_ID (page images by id), with the last-modified
 * time as the "lm" query parameter and the width as "w".
 */
public class PSEndpointManager implements IEndpointManager {
    private final ReaderManager readerManager;

    public PSEndpointManager(ReaderManager readerManager) {
        this.readerManager = readerManager;
    }

    private Uri under(String path, String width, long lastModified) {
        String root = readerManager.getContentRoot();
        Uri base;
        if (root.startsWith("http://") || root.startsWith("https://")) {
            base = Uri.parse(root.endsWith("/") ? root + path : root + "/" + path);
        } else {
            File dir = root.startsWith("/") ? new File(root) : new File(readerManager.getApplicationContext().getFilesDir(), root);
            base = Uri.fromFile(new File(dir, path));
        }
        Uri.Builder builder = base.buildUpon();
        if (!TextUtils.isEmpty(width)) builder.appendQueryParameter("w", width);
        if (lastModified > 0) builder.appendQueryParameter("lm", String.valueOf(lastModified));
        return builder.build();
    }

    @Override
    public Uri getImageByPnumEndpoint(String editionGuid, String pageNum, String width, long lastModified) {
        return under("images/" + editionGuid + "/" + pageNum, width, lastModified);
    }

    @Override
    public Uri getImageEndpoint(String editionGuid, String pageNum, String width, String height, long lastModified) {
        Uri uri = getImageByPnumEndpoint(editionGuid, pageNum != null ? pageNum : "first", width, lastModified);
        return height != null ? uri.buildUpon().appendQueryParameter("h", height).build() : uri;
    }

    @Override
    public Uri getPageJpgEndpoint(String pageId, long lastModified) {
        return under("images/pages/" + pageId, null, lastModified);
    }

    @Override
    public Uri getPageJpgEndpoint(String pageId, boolean encrypted, long lastModified) {
        return getPageJpgEndpoint(pageId, lastModified);
    }

    @Override
    public String getShareLink(String editionGuid, int pageNum) {
        String mask = readerManager.getSharingManager().getUrlMask();
        if (!TextUtils.isEmpty(mask)) {
            return mask.replace("{{EDITION_GUID}}", editionGuid != null ? editionGuid : "").replace("{{PAGE_NUM}}", String.valueOf(pageNum));
        }
        return under("editions/" + editionGuid + ".json", null, 0).buildUpon().appendQueryParameter("page", String.valueOf(pageNum)).build().toString();
    }
}
