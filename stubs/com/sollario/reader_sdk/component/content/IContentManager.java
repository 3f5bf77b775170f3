// Stand-in for com.sollario.reader_sdk.component.content.IContentManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.content;

import android.net.Uri;
import android.os.Handler;

import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.listener.IContentListener;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.component.object.content.SimpleContent;

import java.io.File;
import java.util.List;

/**
 * Where publications, editions, pages, articles and search results come from. Answers arrive on
 * the main thread.
 */
public interface IContentManager {

    /** Gets one result or the failure. */
    interface IContentListener<T> {
        void deliverContent(T content);

        void failed(ContentException exception);
    }

    /** A content listener that also hears of download progress. */
    interface IContentProgressListener<T> extends IContentListener<T> {
        default void progressUpdate(String entityGuid, int progress, PSEditionManager.PSDownloadState downloadState) {}
    }

    /** Gets lists (editions, pages, articles, search results) and file results; implement what applies. */
    interface IContentListListener {
        default void deliverContent(List<? extends BaseContent> content) {}

        default void contentLoaded(List<SearchResult> results, Throwable throwable) {}

        default void contentLoaded(String contentRequestId, BaseReaderPage page, IContent content) {}

        default void contentLoadError(String contentRequestId, BaseReaderPage page, ContentException exception) {}

        default void content(File file, Uri uri) {}

        default void download(Uri uri, int percent, boolean isComplete) {}

        default void failed(Exception exception) {}

        default void failed(ContentException exception) { failed((Exception) exception); }

        /** The handler to answer on; null for the main thread. */
        default Handler getHandler() { return null; }
    }

    void getEdition(String editionGuid, IContentListener<? super ReaderEdition> listener);

    void getEdition(String editionGuid, ContentOptions options, IContentListener<? super ReaderEdition> listener);

    void getEdition(String editionGuid, String pageType, IContentListener<? super ReaderEdition> listener);

    void insertEdition(PageCollection edition, IContentListener<? super PageCollection> listener);

    void updateEdition(PageCollection edition, IContentListener<? super PageCollection> listener);

    void getEditionListFromDb(Boolean downloaded, IContentListener<? super List<PageCollection>> listener);

    void getEditionListFromDb(String publicationId, Boolean downloaded, IContentListener<? super List<PageCollection>> listener, ContentOptions options);

    /** The stored edition with this guid, or null (read at once). */
    ReaderEdition getEditionFromDb(String editionGuid);

    /** The stored editions among these guids (case ignored). */
    void getEditionListFromDb(List<String> editionGuids, IContentListener<? super List<PageCollection>> listener);

    void deleteAllEditions(IContentListListener listener, ContentOptions options);

    void deleteCachedEditions(IContentListener<? super Boolean> listener);

    void removeEditionHashesForPageType(String editionGuid);

    void getPublication(ContentOptions options, com.sollario.reader_sdk.component.listener.IContentListener listener);

    void getPublication(ContentOptions options, LoadingCallback callback);

    void getFeed(String url, ContentOptions options, IContentManager.IContentListener<? super Feed> listener);

    void getFeed(String pageGuid, IContentManager.IContentListener<? super List<MediaObject>> listener);

    void getPageFromDb(String editionGuid, ContentOptions options, IContentManager.IContentListener<? super BaseReaderPage> listener);

    void getPageFromDb(String editionGuid, String pageGuid, IContentManager.IContentListener<? super BaseReaderPage> listener);

    void getPageListFromDb(String editionGuid, ContentOptions options, IContentManager.IContentListener<? super List<BaseReaderPage>> listener);

    void getPageListFromDb(List<String> pageIds, ContentOptions options, IContentManager.IContentListener<? super List<BaseReaderPage>> listener);

    void getPageContent(BaseReaderPage page, String pageType, IContentManager.IContentListener<? super SimpleContent<?>> listener);

    void getTemplateArticlesFromDb(List<String> articleGuids, ContentOptions options, IContentListListener listener);

    void getTemplateSectionsFromDb(String editionGuid, ContentOptions options, IContentListListener listener);

    void getTemplatePulloutsFromDb(String editionGuid, ContentOptions options, IContentListListener listener);

    void getSearchResults(String query, String editionGuid, boolean allEditions, IContentListListener listener);

    void cacheConfigResources(PSConfig config, IContentManager.IContentListener<? super PSConfig> listener);

    void cancel(String url);
}
