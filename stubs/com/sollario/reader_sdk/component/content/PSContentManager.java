// Stand-in for com.sollario.reader_sdk.component.content.PSContentManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageIndex;
import com.sollario.reader_sdk.component.object.content.Publication;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.content.template.TemplatePullout;
import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the e-newspaper content from the content root (a folder, or a URL served over HTTP; see
 * ReaderManager.getContentRoot) in this form:
 * - publications.json: an array of publications {id, name, editions: [edition summaries]};
 * - editions/EDITION_GUID.json: one edition {editionGuid, publicationId, publicationName, name,
 *   date, lastModified, image, type ("replica" or "template"), sections, templateSections,
 *   templatePullouts, pages: [{id, pageNum, name, section, level, url, thumbnailUrl, text,
 *   headline, byline, fullArticles, media}]};
 * - a page's url (relative to the root, or absolute) is its content file; without one its text is.
 * Editions the app stores (downloaded or inserted) are kept in a local record in SharedPreferences.
 * Work runs on the engine's threads and answers on the main thread.
 */
public class PSContentManager implements IContentManager {
    private static final String TAG = "PS_ContentManager";
    private static final String DB = "ps_content_db";

    /** Gets a read text, or the failure. */
    public interface TextCallback {
        void onText(String text, ContentException error);
    }

    private final ReaderManager readerManager;
    private final Gson gson = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, ReaderEdition> prefetched = new java.util.concurrent.ConcurrentHashMap<>();

    public PSContentManager(ReaderManager readerManager) {
        this.readerManager = readerManager;
    }

    /** Gives the media objects to the list listener. */
    public static void deliverContentList(PSContentManager manager, List<MediaObject> content, IContentListListener listener) {
        List<BaseContent> list = new ArrayList<>(content);
        manager.post(listener, () -> listener.deliverContent(list));
    }

    /** Reads the content at the uri as bytes. */
    public static void loadContentFromUri(PSContentManager manager, Uri uri, IContentListener<? super SimpleContent<?>> listener) {
        manager.run(listener, () -> new ByteContent(uri.toString(), uri.toString(), manager.readBytes(uri.toString())));
    }

    /** Loads the edition named by the options' unique id ahead of use; type "edition" is the one kind. */
    public static void prefetchContent(PSContentManager manager, String type, ContentOptions options) {
        if (!"edition".equalsIgnoreCase(type) || options == null || options.uniqueId == null) return;
        manager.run(null, () -> {
            ReaderEdition edition = manager.loadEdition(options.uniqueId);
            manager.prefetched.put(options.uniqueId, edition);
            return edition;
        });
    }

    // ---- reading the source ----

    /** Reads bytes from a path under the content root, an absolute file path or an http(s) URL. */
    public byte[] readBytes(String pathOrUrl) throws ContentException {
        if (TextUtils.isEmpty(pathOrUrl)) throw new ContentException(ContentException.Reason.INVALID_URL, TAG);
        String location = resolve(pathOrUrl);
        try {
            if (location.startsWith("http://") || location.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                try {
                    int status = connection.getResponseCode();
                    if (status == 404) throw new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG);
                    if (status >= 400) throw new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG);
                    try (InputStream in = connection.getInputStream()) {
                        return readAll(in);
                    }
                } finally {
                    connection.disconnect();
                }
            }
            File file = new File(location.startsWith("file:") ? Uri.parse(location).getPath() : location);
            if (!file.isFile()) throw new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG);
            try (InputStream in = new FileInputStream(file)) {
                return readAll(in);
            }
        } catch (IOException e) {
            ContentException ce = new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG, e);
            ce.addParam("arg_url", location);
            throw ce;
        }
    }

    public String readString(String pathOrUrl) throws ContentException {
        return new String(readBytes(pathOrUrl), StandardCharsets.UTF_8);
    }

    /** Reads text in the background and answers on the main thread. */
    public void readText(String pathOrUrl, TextCallback callback) {
        PSThreadManager.getInstance().submit(() -> {
            String text = null;
            ContentException error = null;
            try {
                text = readString(pathOrUrl);
            } catch (ContentException e) {
                error = e;
            }
            String result = text;
            ContentException failure = error;
            main.post(() -> callback.onText(result, failure));
        });
    }

    /** An absolute URL or file path stays; anything else is taken under the content root. */
    String resolve(String pathOrUrl) {
        if (pathOrUrl.contains("://") || pathOrUrl.startsWith("/")) return pathOrUrl;
        String root = readerManager.getContentRoot();
        if (root.startsWith("http://") || root.startsWith("https://")) {
            return root.endsWith("/") ? root + pathOrUrl : root + "/" + pathOrUrl;
        }
        File base = root.startsWith("/") ? new File(root) : new File(readerManager.getApplicationContext().getFilesDir(), root);
        return new File(base, pathOrUrl).getPath();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Runs the work in the background and gives its result or failure to the listener on the main thread. */
    private <T> void run(IContentListener<? super T> listener, Work<T> work) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                T result = work.get();
                if (listener != null) main.post(() -> listener.deliverContent(result));
            } catch (Throwable t) {
                ContentException e = t instanceof ContentException ? (ContentException) t
                        : new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
                if (listener != null) main.post(() -> listener.failed(e));
                else ReaderManager.reportError(e);
            }
        });
    }

    private interface Work<T> {
        T get() throws Exception;
    }

    private void post(IContentListListener listener, Runnable answer) {
        Handler handler = listener.getHandler();
        (handler != null ? handler : main).post(answer);
    }

    // ---- editions ----

    /** Parses one edition's JSON: a template edition when its type is "template", else a replica edition. */
    public ReaderEdition parseEdition(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        boolean template = object.has("type") && "template".equalsIgnoreCase(object.get("type").getAsString());
        if (template) return readerManager.getParserManager().getTemplateEditionParser().parse(json);
        JsonElement pages = object.remove("pages");
        ReaderEdition edition = gson.fromJson(object, ReaderEdition.class);
        edition.pages = new ArrayList<>();
        if (pages != null && pages.isJsonArray()) {
            for (JsonElement page : pages.getAsJsonArray()) edition.pages.add(gson.fromJson(page, ReaderPage.class));
        }
        fillPages(edition);
        return edition;
    }

    /** Gives every page its number (position when absent), edition and publication. */
    public static void fillPages(ReaderEdition edition) {
        for (int i = 0; i < edition.pages.size(); i++) {
            BaseReaderPage page = edition.pages.get(i);
            if (page.pageNum == 0) page.pageNum = i + 1;
            if (page.editionGuid == null) page.editionGuid = edition.getEditionGuid();
            if (page.pubGuid == null) page.pubGuid = edition.getPublicationId();
            if (page.pageId == null) page.pageId = page.getId();
            if (page instanceof TemplatePage && ((TemplatePage) page).fullArticles != null) {
                for (TemplateArticle article : ((TemplatePage) page).fullArticles) {
                    if (article.editionGuid == null) article.editionGuid = edition.getEditionGuid();
                    if (article.getId() == null) article.setId(article.articleGuid);
                }
            }
        }
        if (edition.pageCount == 0) edition.pageCount = edition.pages.size();
    }

    /** The edition: the stored copy when the app has one, else editions/GUID.json from the root. */
    public ReaderEdition loadEdition(String editionGuid) throws ContentException {
        if (TextUtils.isEmpty(editionGuid)) throw new ContentException(ContentException.Reason.INVALID_EDITION, TAG);
        ReaderEdition ready = prefetched.remove(editionGuid);
        if (ready != null) return ready;
        String stored = db().getString(editionGuid, null);
        Record record = stored != null ? gson.fromJson(stored, Record.class) : null;
        String json = record != null && record.json != null ? record.json : readString("editions/" + editionGuid + ".json");
        ReaderEdition edition;
        try {
            edition = parseEdition(json);
        } catch (RuntimeException e) {
            throw new ContentException(ContentException.Reason.INVALID_EDITION, TAG, e);
        }
        if (edition.getEditionGuid() == null) edition.setEditionGuid(editionGuid);
        if (record != null) edition.isDownloaded = record.downloaded;
        return edition;
    }

    /** The edition's JSON as the source has it (for storing a downloaded copy). */
    public String loadEditionJson(String editionGuid) throws ContentException {
        return readString("editions/" + editionGuid + ".json");
    }

    /** Stores the edition's record: its JSON and whether it is downloaded. */
    public void storeEdition(PageCollection edition, String json, boolean downloaded) {
        Record record = new Record();
        record.publicationId = edition.getPublicationId();
        record.json = json;
        record.downloaded = downloaded;
        db().edit().putString(edition.getEditionGuid(), gson.toJson(record)).apply();
    }

    public void removeEdition(String editionGuid) {
        db().edit().remove(editionGuid).apply();
    }

    /** The stored editions, downloaded ones only when asked. */
    public List<PageCollection> storedEditions(String publicationId, Boolean downloaded) {
        List<PageCollection> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : db().getAll().entrySet()) {
            Record record = gson.fromJson((String) entry.getValue(), Record.class);
            if (downloaded != null && record.downloaded != downloaded) continue;
            if (publicationId != null && !publicationId.equalsIgnoreCase(record.publicationId)) continue;
            try {
                ReaderEdition edition = parseEdition(record.json);
                edition.isDownloaded = record.downloaded;
                list.add(edition);
            } catch (RuntimeException e) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.INVALID_EDITION, TAG, e));
            }
        }
        return list;
    }

    private SharedPreferences db() {
        return readerManager.getApplicationContext().getSharedPreferences(DB, Context.MODE_PRIVATE);
    }

    /** What the local record keeps of an edition. */
    private static final class Record {
        String publicationId;
        String json;
        boolean downloaded;
    }

    @Override
    public void getEdition(String editionGuid, IContentListener<? super ReaderEdition> listener) {
        run(listener, () -> loadEdition(editionGuid));
    }

    @Override
    public void getEdition(String editionGuid, ContentOptions options, IContentListener<? super ReaderEdition> listener) {
        run(listener, () -> loadEdition(editionGuid));
    }

    @Override
    public void getEdition(String editionGuid, String pageType, IContentListener<? super ReaderEdition> listener) {
        run(listener, () -> loadEdition(editionGuid));
    }

    @Override
    public void insertEdition(PageCollection edition, IContentListener<? super PageCollection> listener) {
        run(listener, () -> {
            storeEdition(edition, gson.toJson(edition), edition.isDownloaded());
            return edition;
        });
    }

    @Override
    public void updateEdition(PageCollection edition, IContentListener<? super PageCollection> listener) {
        insertEdition(edition, listener);
    }

    @Override
    public void getEditionListFromDb(Boolean downloaded, IContentListener<? super List<PageCollection>> listener) {
        run(listener, () -> storedEditions(null, downloaded));
    }

    @Override
    public void getEditionListFromDb(String publicationId, Boolean downloaded, IContentListener<? super List<PageCollection>> listener, ContentOptions options) {
        run(listener, () -> storedEditions(publicationId, downloaded));
    }

    @Override
    public ReaderEdition getEditionFromDb(String editionGuid) {
        if (editionGuid == null) return null;
        for (PageCollection edition : storedEditions(null, null)) {
            if (editionGuid.equalsIgnoreCase(edition.getEditionGuid())) return (ReaderEdition) edition;
        }
        return null;
    }

    @Override
    public void getEditionListFromDb(List<String> editionGuids, IContentListener<? super List<PageCollection>> listener) {
        run(listener, () -> {
            List<PageCollection> found = new ArrayList<>();
            if (editionGuids == null) return found;
            for (PageCollection edition : storedEditions(null, null)) {
                for (String guid : editionGuids) {
                    if (guid != null && guid.equalsIgnoreCase(edition.getEditionGuid())) {
                        found.add(edition);
                        break;
                    }
                }
            }
            return found;
        });
    }

    @Override
    public void deleteAllEditions(IContentListListener listener, ContentOptions options) {
        PSThreadManager.getInstance().submit(() -> {
            List<BaseContent> deleted = new ArrayList<>();
            for (PageCollection edition : storedEditions(null, null)) {
                readerManager.getPathManager().deleteEdition(edition.getPublicationId(), edition.getEditionGuid());
                removeEdition(edition.getEditionGuid());
                BaseContent content = new BaseContent();
                content.setId(edition.getEditionGuid());
                content.editionGuid = edition.getEditionGuid();
                deleted.add(content);
            }
            if (listener != null) post(listener, () -> listener.deliverContent(deleted));
        });
    }

    /** Deletes the stored editions with the guids (files and records) and gives their ids. */
    public void deleteEditionsByGuid(List<String> editionGuids, IContentListListener listener, ContentOptions options) {
        PSThreadManager.getInstance().submit(() -> {
            List<BaseContent> deleted = new ArrayList<>();
            for (PageCollection edition : storedEditions(null, null)) {
                if (editionGuids == null || !editionGuids.contains(edition.getEditionGuid())) continue;
                readerManager.getPathManager().deleteEdition(edition.getPublicationId(), edition.getEditionGuid());
                removeEdition(edition.getEditionGuid());
                BaseContent content = new BaseContent();
                content.setId(edition.getEditionGuid());
                content.editionGuid = edition.getEditionGuid();
                deleted.add(content);
            }
            if (listener != null) post(listener, () -> listener.deliverContent(deleted));
        });
    }

    @Override
    public void deleteCachedEditions(IContentListener<? super Boolean> listener) {
        run(listener, () -> {
            readerManager.getPathManager().clearTemp();
            for (PageCollection edition : storedEditions(null, false)) removeEdition(edition.getEditionGuid());
            return Boolean.TRUE;
        });
    }

    @Override
    public void removeEditionHashesForPageType(String editionGuid) {
        readerManager.getCacheManager().removeEntriesFor(editionGuid);
    }

    // ---- publications and feeds ----

    /** The publications of publications.json; with a unique id only that one. */
    public List<Publication> loadPublications() throws ContentException {
        JsonArray array = JsonParser.parseString(readString("publications.json")).getAsJsonArray();
        List<Publication> publications = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            JsonElement editions = object.remove("editions");
            ReaderPublication publication = gson.fromJson(object, ReaderPublication.class);
            if (editions != null) {
                for (JsonElement e : editions.getAsJsonArray()) {
                    ReaderEdition edition = gson.fromJson(e, ReaderEdition.class);
                    if (edition.publicationId == null) edition.publicationId = publication.getId();
                    if (edition.publicationName == null) edition.publicationName = publication.getName();
                    String stored = db().getString(edition.getEditionGuid(), null);
                    if (stored != null) edition.isDownloaded = gson.fromJson(stored, Record.class).downloaded;
                    publication.editions.add(edition);
                }
            }
            publications.add(publication);
        }
        return publications;
    }

    /** The publication with the options' unique id, its editions dated on or before the options' date, at most count. */
    public Publication loadPublication(ContentOptions options) throws ContentException {
        for (Publication publication : loadPublications()) {
            if (options.uniqueId != null && !options.uniqueId.equalsIgnoreCase(publication.getId())) continue;
            List<ReaderEdition> editions = new ArrayList<>();
            for (ReaderEdition edition : publication.editions) {
                if (Boolean.TRUE.equals(options.downloaded) && options.date != null && edition.date != null
                        && edition.date.compareTo(options.date) > 0) continue;
                editions.add(edition);
                if (options.count > 0 && editions.size() == options.count) break;
            }
            publication.editions = editions;
            return publication;
        }
        throw new ContentException(ContentException.Reason.INVALID_URL, TAG);
    }

    @Override
    public void getPublication(ContentOptions options, com.sollario.reader_sdk.component.listener.IContentListener listener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                Publication publication = loadPublication(options);
                main.post(() -> listener.success(publication));
            } catch (ContentException e) {
                main.post(() -> listener.failed(e));
            }
        });
    }

    @Override
    public void getPublication(ContentOptions options, LoadingCallback callback) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                loadPublication(options);
                main.post(() -> callback.loaded(true));
            } catch (ContentException e) {
                main.post(() -> callback.exception(e));
            }
        });
    }

    @Override
    public void getFeed(String url, ContentOptions options, IContentListener<? super Feed> listener) {
        boolean post = options != null && options.httpRequestMethod == 1;
        run(listener, () -> new Feed(url, post ? postString(url, options.postBody) : readString(url)));
    }

    /** Posts the JSON body to an http(s) URL and reads the answer. */
    private String postString(String url, String body) throws ContentException {
        String location = resolve(url);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try {
                try (java.io.OutputStream out = connection.getOutputStream()) {
                    out.write((body != null ? body : "").getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                if (status == 404) throw new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG);
                if (status >= 400) throw new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG);
                try (InputStream in = connection.getInputStream()) {
                    return new String(readAll(in), StandardCharsets.UTF_8);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | ClassCastException e) {
            ContentException ce = new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG, e);
            ce.addParam("arg_url", location);
            throw ce;
        }
    }

    /** The media objects of the page with this guid in the current edition. */
    @Override
    public void getFeed(String pageGuid, IContentListener<? super List<MediaObject>> listener) {
        run(listener, () -> {
            BaseReaderPage page = findPage(readerManager.getCurrentEdition(), pageGuid);
            if (page == null) throw new ContentException(ContentException.Reason.INVALID_PAGES, TAG);
            return page.media != null ? page.media : Collections.emptyList();
        });
    }

    // ---- pages ----

    private static BaseReaderPage findPage(ReaderEdition edition, String pageId) {
        if (edition == null || pageId == null) return null;
        for (BaseReaderPage page : edition.pages) {
            if (pageId.equals(page.getId()) || pageId.equals(page.pageId)) return page;
            if (page instanceof TemplatePage && ((TemplatePage) page).fullArticles != null) {
                for (TemplateArticle article : ((TemplatePage) page).fullArticles) {
                    if (pageId.equals(article.articleGuid) || pageId.equals(article.getId())) return article;
                }
            }
        }
        return null;
    }

    private BaseReaderPage loadPage(String editionGuid, String pageId, int pageNum) throws ContentException {
        ReaderEdition edition = loadEdition(editionGuid);
        BaseReaderPage page = findPage(edition, pageId);
        if (page == null && pageNum > 0) {
            for (BaseReaderPage p : edition.pages) if (p.pageNum == pageNum) page = p;
        }
        if (page == null) throw new ContentException(ContentException.Reason.INVALID_PAGES, TAG);
        return page;
    }

    @Override
    public void getPageFromDb(String editionGuid, ContentOptions options, IContentListener<? super BaseReaderPage> listener) {
        run(listener, () -> loadPage(editionGuid, options != null ? options.pageId : null, options != null ? options.pageNum : -1));
    }

    @Override
    public void getPageFromDb(String editionGuid, String pageGuid, IContentListener<? super BaseReaderPage> listener) {
        run(listener, () -> loadPage(editionGuid, pageGuid, -1));
    }

    /** The pages with these ids in the current edition (or the options' edition), in the given order. */
    /**
     * The stored pages of the edition (any edition when the guid is empty); with options.bookmarked
     * only the bookmarked ones.
     */
    @Override
    public void getPageListFromDb(String editionGuid, ContentOptions options, IContentListener<? super List<BaseReaderPage>> listener) {
        run(listener, () -> {
            boolean bookmarkedOnly = options != null && options.bookmarked;
            List<BaseReaderPage> pages = new ArrayList<>();
            for (BaseReaderPage page : readerManager.getBookmarkManager().bookmarks()) {
                if (!android.text.TextUtils.isEmpty(editionGuid) && !editionGuid.equals(page.getEditionGuid())) continue;
                pages.add(page);
            }
            if (!bookmarkedOnly) {
                ReaderEdition edition = !android.text.TextUtils.isEmpty(editionGuid) ? loadEdition(editionGuid) : null;
                if (edition != null) for (BaseReaderPage page : edition.pages) if (!pages.contains(page)) pages.add(page);
            }
            return pages;
        });
    }

    @Override
    public void getPageListFromDb(List<String> pageIds, ContentOptions options, IContentListener<? super List<BaseReaderPage>> listener) {
        run(listener, () -> {
            ReaderEdition edition = options != null && options.uniqueId != null ? loadEdition(options.uniqueId) : readerManager.getCurrentEdition();
            List<BaseReaderPage> pages = new ArrayList<>();
            if (pageIds != null) {
                for (String id : pageIds) {
                    BaseReaderPage page = findPage(edition, id);
                    if (page != null) pages.add(page);
                }
            }
            return pages;
        });
    }

    /**
     * The page's content: its stored download, else its url's bytes, else its text. The content
     * takes the page's id.
     */
    @Override
    public void getPageContent(BaseReaderPage page, String pageType, IContentListener<? super SimpleContent<?>> listener) {
        run(listener, () -> {
            if (page == null) throw new ContentException(ContentException.Reason.INVALID_PAGES, TAG);
            File stored = readerManager.getPathManager().pageFile(page);
            if (stored != null && stored.isFile()) {
                return new ByteContent(page.getId(), page.getUrl(), readAll(new FileInputStream(stored)));
            }
            if (!TextUtils.isEmpty(page.getUrl())) return new ByteContent(page.getId(), page.getUrl(), readBytes(page.getUrl()));
            return new SimpleContent<>(page.getId(), null, page.text != null ? page.text : "");
        });
    }

    @Override
    public void getTemplateArticlesFromDb(List<String> articleGuids, ContentOptions options, IContentListListener listener) {
        PSThreadManager.getInstance().submit(() -> {
            ReaderEdition edition = readerManager.getCurrentEdition();
            List<BaseContent> found = new ArrayList<>();
            for (String guid : articleGuids != null ? articleGuids : Collections.<String>emptyList()) {
                BaseReaderPage article = findPage(edition, guid);
                if (article != null) {
                    found.add(article);
                } else {
                    ContentException e = new ContentException(ContentException.Reason.INVALID_ARTICLES, TAG);
                    post(listener, () -> listener.contentLoadError(guid, null, e));
                }
            }
            // One answer with every article found: the request's content holds them as a list.
            String requestId = articleGuids != null ? android.text.TextUtils.join(",", articleGuids) : null;
            post(listener, () -> listener.contentLoaded(requestId, null, new SimpleContent<>(requestId, null, new ArrayList<>(found))));
            post(listener, () -> listener.deliverContent(found));
        });
    }

    @Override
    public void getTemplateSectionsFromDb(String editionGuid, ContentOptions options, IContentListListener listener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                ReaderEdition edition = loadEdition(editionGuid);
                List<BaseContent> sections = new ArrayList<>();
                if (edition instanceof TemplateEdition) sections.addAll(((TemplateEdition) edition).getSectionPages().getPageList());
                post(listener, () -> listener.deliverContent(sections));
            } catch (ContentException e) {
                post(listener, () -> listener.failed(e));
            }
        });
    }

    @Override
    public void getTemplatePulloutsFromDb(String editionGuid, ContentOptions options, IContentListListener listener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                ReaderEdition edition = loadEdition(editionGuid);
                // The edition's own list, else one pullout per pullout page (opened at the page's section)
                List<BaseContent> pullouts = new ArrayList<>();
                if (edition instanceof TemplateEdition && ((TemplateEdition) edition).templatePullouts != null) {
                    pullouts.addAll(((TemplateEdition) edition).templatePullouts);
                } else {
                    for (BaseReaderPage page : edition.pages) {
                        if (!(page instanceof TemplatePage) || !((TemplatePage) page).isPullout) continue;
                        TemplatePullout pullout = new TemplatePullout();
                        pullout.setId(page.getId());
                        pullout.editionGuid = page.getEditionGuid();
                        pullout.sectionid = ((TemplatePage) page).section;
                        pullout.thumbnail = page.thumbnailUrl;
                        pullouts.add(pullout);
                    }
                }
                post(listener, () -> listener.deliverContent(pullouts));
            } catch (ContentException e) {
                post(listener, () -> listener.failed(e));
            }
        });
    }

    // ---- search ----

    /**
     * Pages whose name, headline or text contain the query (case ignored): in the given edition,
     * or in every edition of publications.json when allEditions is set or no edition is given.
     */
    public List<SearchResult> search(String query, String editionGuid, boolean allEditions) throws ContentException {
        List<SearchResult> results = new ArrayList<>();
        if (TextUtils.isEmpty(query)) return results;
        List<String> guids = new ArrayList<>();
        if (!allEditions && !TextUtils.isEmpty(editionGuid)) {
            guids.add(editionGuid);
        } else {
            for (Publication publication : loadPublications()) {
                for (ReaderEdition edition : publication.editions) guids.add(edition.getEditionGuid());
            }
        }
        String needle = query.toLowerCase(Locale.ROOT);
        for (String guid : guids) {
            ReaderEdition edition = loadEdition(guid);
            for (BaseReaderPage page : edition.pages) {
                String hit = match(needle, page.name, page instanceof TemplatePage ? ((TemplatePage) page).headline : null, page.text);
                if (hit == null) continue;
                SearchResult result = new PageIndex();
                result.setId(edition.getEditionGuid());
                result.editionGuid = edition.getEditionGuid();
                result.pubGuid = edition.getPublicationId();
                result.pageId = page.getId();
                result.pageNum = page.pageNum;
                result.name = page.name;
                result.displayName = edition.getName();
                result.date = edition.getDate();
                result.lastModified = edition.getLastModified();
                result.thumbnailUrl = page.thumbnailUrl;
                result.text = hit;
                results.add(result);
            }
        }
        return results;
    }

    private static String match(String needle, String... fields) {
        for (String field : fields) {
            if (field != null && field.toLowerCase(Locale.ROOT).contains(needle)) return field;
        }
        return null;
    }

    @Override
    public void getSearchResults(String query, String editionGuid, boolean allEditions, IContentListListener listener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                List<SearchResult> results = search(query, editionGuid, allEditions);
                post(listener, () -> {
                    listener.contentLoaded(results, null);
                    listener.deliverContent(new ArrayList<>(results));
                });
            } catch (ContentException e) {
                post(listener, () -> {
                    listener.contentLoaded(Collections.emptyList(), e);
                    listener.failed(e);
                });
            }
        });
    }

    /** The config needs no resources fetched here; it is handed back once the engine holds it. */
    @Override
    public void cacheConfigResources(PSConfig config, IContentListener<? super PSConfig> listener) {
        run(listener, () -> {
            readerManager.getConfigManager().setConfig(config);
            return config;
        });
    }

    /** Stops a pending image load of the url. */
    @Override
    public void cancel(String url) {
        if (readerManager.getImageManager() instanceof com.sollario.reader_sdk.component.images.PSImageManager) {
            ((com.sollario.reader_sdk.component.images.PSImageManager) readerManager.getImageManager()).cancel(url);
        }
    }
}
