// Stand-in for com.sollario.reader_sdk.IReaderManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk;

import android.content.Context;

import com.sollario.reader_sdk.component.action.IActionManager;
import com.sollario.reader_sdk.component.config.PSConfigManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.courier.PSCourierManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.styling.IStylingManager;

/** What the reader engine offers to its host: the app context and its managers. */
public interface IReaderManager {
    Context getApplicationContext();

    IActionManager getActionManager();

    IContentManager getContentManager();

    PSEditionManager getEditionManager();

    IImageManager getImageManager();

    IStylingManager getStylingManager();

    PSConfigManager getConfigManager();

    PSCourierManager getCourierManager();

    com.sollario.reader_sdk.component.downloads2.IEndpointManager getEndpointManager();

    com.sollario.reader_sdk.component.security.PSSecurityManager getSecurityManager();

    com.sollario.reader_sdk.component.downloads2.PSPathManager getPathManager();

    com.sollario.reader_sdk.component.bookmarks.PSBookmarkManager getBookmarkManager();

    com.sollario.reader_sdk.component.sharing.PSSharingManager getSharingManager();

    com.sollario.reader_sdk.component.automation.PSAutoCleanerAfterDays getAutoCleaner();

    com.sollario.reader_sdk.component.config.PSClassManager getClassManager();

    com.sollario.reader_sdk.component.downloads2.cache.PSCacheManager getCacheManager();

    com.sollario.reader_sdk.component.parser.PSParserManager getParserManager();

    com.sollario.reader_sdk.component.preferences.PSPreferenceManager getPreferenceManager();

    com.sollario.reader_sdk.component.embedding.PSEmbeddingManager getEmbeddingManager();

    com.sollario.reader_sdk.component.tracking.PSTrackingManager getTrackingManager();

    boolean isDarkMode();
}
