// Stand-in for the path manager of the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.downloads2;

import android.content.Context;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;

import java.io.File;

/**
 * The reader's folders: temporary files under the cache folder (ps_temp/...), downloaded editions
 * under the files folder (ps_editions/PUBLICATION/EDITION/).
 */
public class PSPathManager {
    private final Context context;

    public PSPathManager(Context context) {
        this.context = context;
    }

    private static String dir(File file) {
        file.mkdirs();
        return file.getPath() + File.separator;
    }

    private File tempRoot() {
        return new File(context.getCacheDir(), "ps_temp");
    }

    public String getTempDirFor(String name) {
        return dir(new File(tempRoot(), safe(name)));
    }

    public String getTempDirFor(String group, String name) {
        return dir(new File(new File(tempRoot(), safe(group)), safe(name)));
    }

    /** The folder a downloaded edition keeps a kind of file in (variant, e.g. a template key; null for the edition's own folder). */
    public String getPersistentDirFor(String publicationId, String editionGuid, String variant) {
        File edition = editionDir(publicationId, editionGuid);
        return dir(variant != null ? new File(edition, safe(variant)) : edition);
    }

    private File editionDir(String publicationId, String editionGuid) {
        return new File(new File(new File(context.getFilesDir(), "ps_editions"), safe(publicationId)), safe(editionGuid));
    }

    /** The downloaded file of a page, or null when the page has no content file. */
    public File pageFile(BaseReaderPage page) {
        if (page == null || page.getId() == null || page.getUrl() == null) return null;
        return new File(new File(editionDir(page.getPubGuid(), page.getEditionGuid()), "pages"), safe(page.getId()));
    }

    public void deleteEdition(String publicationId, String editionGuid) {
        delete(editionDir(publicationId, editionGuid));
    }

    public void clearTemp() {
        delete(tempRoot());
    }

    private static String safe(String name) {
        return name == null || name.isEmpty() ? "_" : name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
