// Stand-in for the bookmark manager of the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.bookmarks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

/**
 * Bookmarked pages, kept in SharedPreferences (one JSON record per page id with its kind and the
 * time it was bookmarked). Adding and removing sends BOOKMARK_ADDED / BOOKMARK_REMOVED when asked.
 */
public class PSBookmarkManager {
    private static final String TAG = "PS_BookmarkManager";
    private static final String PREFS = "ps_bookmarks";

    private final ReaderManager readerManager;
    private final Gson gson = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());

    public PSBookmarkManager(ReaderManager readerManager) {
        this.readerManager = readerManager;
    }

    private SharedPreferences prefs() {
        return readerManager.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isBookmarked(String pageId) {
        return pageId != null && prefs().contains(pageId);
    }

    /** The bookmarked pages, newest first. */
    public List<BaseReaderPage> bookmarks() {
        List<JsonObject> records = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            records.add(JsonParser.parseString((String) entry.getValue()).getAsJsonObject());
        }
        Collections.sort(records, (a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        List<BaseReaderPage> pages = new ArrayList<>();
        for (JsonObject record : records) {
            BaseReaderPage page = gson.fromJson(record.get("page"), kind(record.get("kind").getAsString()));
            page.setIsBookmarked(true);
            pages.add(page);
        }
        return pages;
    }

    private static Class<? extends BaseReaderPage> kind(String name) {
        switch (name) {
            case "article": return TemplateArticle.class;
            case "template": return TemplatePage.class;
            case "popup": return PopupPage.class;
            default: return ReaderPage.class;
        }
    }

    private static String kindOf(BaseReaderPage page) {
        if (page instanceof TemplateArticle) return "article";
        if (page instanceof TemplatePage) return "template";
        if (page instanceof PopupPage) return "popup";
        return "page";
    }

    public void addBookmark(BaseReaderPage page, PageCollection edition, boolean notify, IContentManager.IContentListener<? super Boolean> listener) {
        if (page == null || page.getId() == null) {
            answer(listener, false);
            return;
        }
        if (page.editionGuid == null && edition != null) page.editionGuid = edition.getEditionGuid();
        JsonObject record = new JsonObject();
        record.addProperty("kind", kindOf(page));
        record.addProperty("time", System.currentTimeMillis());
        record.add("page", gson.toJsonTree(page));
        prefs().edit().putString(page.getId(), record.toString()).apply();
        page.setIsBookmarked(true);
        if (notify) notifyAction(Action.ActionName.BOOKMARK_ADDED, page.getId(), page.editionGuid, page);
        answer(listener, true);
    }

    public void removeBookmark(BaseReaderPage page, PageCollection edition, boolean notify, IContentManager.IContentListener<? super Boolean> listener) {
        if (page == null) {
            answer(listener, false);
            return;
        }
        page.setIsBookmarked(false);
        removeBookmark(page.getId(), page.editionGuid != null ? page.editionGuid : edition != null ? edition.getEditionGuid() : null, notify, listener);
    }

    public void removeBookmark(String pageId, String editionGuid, boolean notify, IContentManager.IContentListener<? super Boolean> listener) {
        boolean removed = isBookmarked(pageId);
        if (removed) prefs().edit().remove(pageId).apply();
        if (removed && notify) notifyAction(Action.ActionName.BOOKMARK_REMOVED, pageId, editionGuid, null);
        answer(listener, removed);
    }

    /** Adds the page when it is not bookmarked, else removes it. */
    public void toggleBookmark(BaseReaderPage page, PageCollection edition, boolean notify, IContentManager.IContentListener<? super Boolean> listener) {
        if (page != null && isBookmarked(page.getId())) removeBookmark(page, edition, notify, listener);
        else addBookmark(page, edition, notify, listener);
    }

    public void getAllBookmarks(IContentManager.IContentListener<? super List<BaseReaderPage>> listener) {
        List<BaseReaderPage> pages = bookmarks();
        main.post(() -> listener.deliverContent(pages));
    }

    public void getAllBookmarks(ContentOptions options, IContentManager.IContentListener<? super List<BaseReaderPage>> listener) {
        getAllBookmarks(listener);
    }

    public void getAllBookmarks(Observer<? super List<BaseContent>> observer) {
        List<BaseContent> pages = new ArrayList<>(bookmarks());
        main.post(() -> {
            observer.onSubscribe(Disposables.empty());
            observer.onNext(pages);
            observer.onComplete();
        });
    }

    private void answer(IContentManager.IContentListener<? super Boolean> listener, boolean result) {
        if (listener != null) main.post(() -> listener.deliverContent(result));
    }

    private void notifyAction(Action.ActionName name, String pageId, String editionGuid, BaseReaderPage page) {
        Action action = new Action(name, TAG);
        action.addParam(Action.ActionParam.PAGE_GUID, pageId);
        if (editionGuid != null) action.addParam(Action.ActionParam.EDITION_GUID, editionGuid);
        if (page != null) action.addParam(Action.ActionParam.PAGE, page);
        action.addParam(Action.ActionParam.IS_BOOKMARKED, name == Action.ActionName.BOOKMARK_ADDED);
        main.post(() -> readerManager.getActionManager().notify(action));
    }
}
