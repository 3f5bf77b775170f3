// Stand-in for com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.downloads2.edition;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.listener.IBrowsable;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.DownloadEntry;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.packet.ArchiveDownloadPacket;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.utilities.Listeners;
import com.sollario.utilities.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads editions for offline reading: the edition's JSON and every page's content file go to
 * the edition's persistent folder, then the edition is recorded as downloaded and
 * DOWNLOAD_EDITION_FINISHED is sent. One edition downloads at a time; others wait in the queue.
 * With download-on-Wi-Fi-only set, editions wait until Wi-Fi is there (startQueued).
 */
public class PSEditionManager {
    private static final String TAG = "PS_EditionManager";

    /** Where an edition download stands. */
    public enum PSDownloadState { QUEUED, DOWNLOADING, COMPLETED, FAILURE }

    /** Told when an edition has been removed, or why not. */
    public interface RemoveListener {
        void onRemoved(boolean success, ContentException exception);
    }

    private final ReaderManager readerManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, ReaderEdition> queue = new LinkedHashMap<>();
    private final Map<String, List<IContentManager.IContentProgressListener>> listeners = new LinkedHashMap<>();
    private final Map<String, Boolean> cancelled = new LinkedHashMap<>();
    private String downloading;

    public PSEditionManager(ReaderManager readerManager) {
        this.readerManager = readerManager;
    }

    // ---- state ----

    public synchronized boolean isInProgress(String editionGuid) {
        return editionGuid != null && (editionGuid.equals(downloading) || queue.containsKey(editionGuid));
    }

    public boolean isInProgress(IBrowsable edition) {
        return edition != null && isInProgress(edition.getEditionGuid());
    }

    public synchronized boolean hasDownloadsInProgress() {
        return downloading != null || !queue.isEmpty();
    }

    public synchronized void addDownloadListener(String editionGuid, IContentManager.IContentProgressListener listener) {
        if (editionGuid == null || listener == null) return;
        List<IContentManager.IContentProgressListener> list = listeners.get(editionGuid);
        if (list == null) listeners.put(editionGuid, list = new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) list.add(listener);
    }

    public synchronized void removeDownloadListener(String editionGuid, IContentManager.IContentProgressListener listener) {
        List<IContentManager.IContentProgressListener> list = listeners.get(editionGuid);
        if (list != null) list.remove(listener);
    }

    public synchronized List<IContentManager.IContentProgressListener> getDownloadListeners(String editionGuid) {
        List<IContentManager.IContentProgressListener> list = listeners.get(editionGuid);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    // ---- downloads ----

    /** Queues the edition for download (if it is not already) and adds the listener to it. */
    public void get(ReaderEdition edition, IContentManager.IContentProgressListener listener) {
        if (edition == null) return;
        String guid = edition.getEditionGuid();
        addDownloadListener(guid, listener);
        synchronized (this) {
            if (isInProgress(guid)) return;
            queue.put(guid, edition);
            cancelled.remove(guid);
        }
        progress(guid, 0, PSDownloadState.QUEUED);
        notifyAction(Action.ActionName.DOWNLOAD_EDITION_STARTED, edition);
        PSThreadManager.getInstance().submit(this::startQueued);
    }

    /** Downloads the queued editions one after another, unless only Wi-Fi may be used and there is none. */
    public void startQueued() {
        Context context = readerManager.getApplicationContext();
        if (readerManager.isDownloadOnWifiOnly() && !NetworkUtils.isWifiConnected(context)) return;
        while (true) {
            ReaderEdition next;
            synchronized (this) {
                if (downloading != null || queue.isEmpty()) return;
                String guid = queue.keySet().iterator().next();
                next = queue.remove(guid);
                downloading = guid;
            }
            try {
                download(next);
            } finally {
                synchronized (this) {
                    downloading = null;
                }
            }
        }
    }

    private void download(ReaderEdition summary) {
        String guid = summary.getEditionGuid();
        PSContentManager contentManager = (PSContentManager) readerManager.getContentManager();
        try {
            String json = contentManager.loadEditionJson(guid);
            ReaderEdition edition = contentManager.parseEdition(json);
            if (edition.getPublicationId() == null) edition.setPublicationId(summary.getPublicationId());
            PSContentManager.fillPages(edition);
            List<BaseReaderPage> pages = edition.getPages();
            for (int i = 0; i < pages.size(); i++) {
                if (Boolean.TRUE.equals(cancelled.get(guid))) return;
                BaseReaderPage page = pages.get(i);
                File file = readerManager.getPathManager().pageFile(page);
                if (file != null) handleDownloadEntry(this, page.getUrl(), new DownloadEntry(page.getUrl(), file.getPath()));
                progress(guid, (i + 1) * 100 / Math.max(1, pages.size()), PSDownloadState.DOWNLOADING);
            }
            edition.setDownloaded(true);
            contentManager.storeEdition(edition, json, true);
            readerManager.getAutoCleaner().saveEditionDownload(readerManager.getApplicationContext(), guid);
            progress(guid, 100, PSDownloadState.COMPLETED);
            main.post(() -> {
                for (IContentManager.IContentProgressListener l : getDownloadListeners(guid)) l.deliverContent(edition);
            });
            notifyAction(Action.ActionName.DOWNLOAD_EDITION_FINISHED, edition);
        } catch (ContentException e) {
            progress(guid, 0, PSDownloadState.FAILURE);
            main.post(() -> {
                for (IContentManager.IContentProgressListener l : getDownloadListeners(guid)) l.failed(e);
            });
        }
    }

    /** Fetches the entry's url into its path; the entry is marked completed when written. */
    public static void handleDownloadEntry(PSEditionManager manager, String url, DownloadEntry entry) throws ContentException {
        byte[] bytes = ((PSContentManager) manager.readerManager.getContentManager()).readBytes(url);
        File file = new File(entry.path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            entry.completed = true;
        } catch (IOException e) {
            throw new ContentException(ContentException.Reason.EXCEPTION, TAG, e);
        }
    }

    private void progress(String guid, int percent, PSDownloadState state) {
        main.post(() -> {
            for (IContentManager.IContentProgressListener l : getDownloadListeners(guid)) l.progressUpdate(guid, percent, state);
        });
    }

    private void notifyAction(Action.ActionName name, PageCollection edition) {
        main.post(() -> {
            Action action = new Action(name, TAG);
            action.addParam(Action.ActionParam.EDITION, edition);
            action.addParam(Action.ActionParam.EDITION_GUID, edition.getEditionGuid());
            readerManager.getActionManager().notify(action);
        });
    }

    /** Stops the edition's download, or takes it out of the queue. */
    public void cancelDownload(PageCollection edition) {
        if (edition == null) return;
        String guid = edition.getEditionGuid();
        synchronized (this) {
            queue.remove(guid);
            if (guid.equals(downloading)) cancelled.put(guid, Boolean.TRUE);
        }
    }

    /** Deletes the downloaded edition: its files and its record. DELETED_EDITION is sent. */
    public void remove(String editionGuid, RemoveListener listener) {
        ReaderEdition edition = new ReaderEdition();
        edition.setEditionGuid(editionGuid);
        remove(edition, listener);
    }

    public void remove(PageCollection edition, RemoveListener listener) {
        PSThreadManager.getInstance().submit(() -> {
            String guid = edition.getEditionGuid();
            cancelDownload(edition);
            PSContentManager contentManager = (PSContentManager) readerManager.getContentManager();
            String publicationId = edition.getPublicationId();
            if (publicationId == null) {
                for (PageCollection stored : contentManager.storedEditions(null, null)) {
                    if (guid.equals(stored.getEditionGuid())) publicationId = stored.getPublicationId();
                }
            }
            readerManager.getPathManager().deleteEdition(publicationId, guid);
            contentManager.removeEdition(guid);
            edition.setDownloaded(false);
            notifyAction(Action.ActionName.DELETED_EDITION, edition);
            if (listener != null) main.post(() -> listener.onRemoved(true, null));
        });
    }

    // ---- steps handed to the engine's threads ----

    /** Records the page collection as downloaded. */
    public static void applyPageCollection(PSEditionManager manager, PageCollection collection) {
        collection.setDownloaded(true);
        ((PSContentManager) manager.readerManager.getContentManager()).insertEdition(collection, null);
    }

    /** Downloads the page collection (an edition) and gives it to the listener when done. */
    public static void processPageCollection(PSEditionManager manager, PageCollection collection, IContentManager.IContentListener<? super IContent> listener) {
        if (!(collection instanceof ReaderEdition)) {
            listener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
            return;
        }
        manager.get((ReaderEdition) collection, new IContentManager.IContentProgressListener<IContent>() {
            @Override
            public void deliverContent(IContent content) {
                listener.deliverContent(content);
            }

            @Override
            public void failed(ContentException exception) {
                listener.failed(exception);
            }
        });
    }

    /** Reads and parses the edition JSON at the url. */
    public static void loadEdition(PSEditionManager manager, String url, IContentManager.IContentListener<? super ReaderEdition> listener) {
        PSContentManager contentManager = (PSContentManager) manager.readerManager.getContentManager();
        contentManager.readText(url, (json, error) -> {
            if (error != null) listener.failed(error);
            else listener.deliverContent(contentManager.parseEdition(json));
        });
    }

    /** Queues the edition of each packet with the packet's progress listener. */
    public static void processPackets(PSEditionManager manager, List<?> packets) {
        for (Object item : packets) {
            if (!(item instanceof ArchiveDownloadPacket)) continue;
            ArchiveDownloadPacket packet = (ArchiveDownloadPacket) item;
            if (packet.getContent() instanceof ReaderEdition) manager.get((ReaderEdition) packet.getContent(), packet.getProgressListener());
        }
    }

    /** Tells the listener complete when no download is running or waiting, else failed. */
    public static void notifyListener(PSEditionManager manager, Listeners.CompleteFailedListener listener) {
        if (manager.hasDownloadsInProgress()) listener.failed();
        else listener.complete();
    }
}
