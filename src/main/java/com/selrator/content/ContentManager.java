/*
 * Pages and articles come from their factories as Observables and fall back to the cached copy
 * when the request fails; the menu comes straight from the menu factory. Saved article URLs and
 * followed topic ids are string sets in one preferences file, changed through updateSet.
 * requestSync checks the sync settings and queues syncSections on the task processor, which must
 * have been started. syncSections loads each chosen front and its article links one after another,
 * blocking. It publishes percentages and a final DONE or FAILED through the sync status provider.
 */
package com.selrator.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Cache;
import com.selrator.IMainApp;
import com.selrator.cache.DbCacheManager;
import com.selrator.config.IConfigManager;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.PageBuilderJson;
import com.selrator.config.Section;
import com.selrator.config.SiteServiceConfig;
import com.selrator.sync.SyncSettings;
import com.selrator.sync.SyncStatus;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import rx.Observable;

/**
 * The app's content: section fronts (pages), articles and the sections menu, loaded through the
 * request queue and, when the network fails, from the cache; the reader's saved articles and
 * followed topics; and the offline sync, which loads the chosen sections' fronts and their
 * articles into the cache.
 */
public class ContentManager {

    private static final String TAG = "ContentManager";
    /** Preferences file of the saved articles and followed topics. */
    public static final String PREFS = "ContentManager";
    /**
     * Key under PREFS of the string set of saved article URLs.
     */
    public static final String KEY_SAVED = "saved_articles";
    /**
     * Key under PREFS of the string set of followed topic ids.
     */
    private static final String KEY_TOPICS = "followed_topics";

    protected final Context context;
    protected final DbCacheManager cacheManager;
    public final VolleyPageFactory pageFactory;
    protected final ArticleFactory articleFactory;
    protected final MenuFactory menuFactory;
    protected final SettingsBasedContentManagerEnvironment environment;
    protected final AnimatedImageLoader imageLoader;
    protected final SyncSettings syncSettings;

    /**
     * Created idle: submit drops tasks until start is called on it, so before that requestSync
     * queues nothing.
     */
    private final TaskProcessor taskProcessor = new TaskProcessor();
    /**
     * Starts at IDLE with 0 percent and keeps the latest status for new observers.
     */
    private final SyncStatusProvider syncStatusProvider = new SyncStatusProvider();

    public ContentManager(Context context, DbCacheManager cacheManager, VolleyPageFactory pageFactory,
                          ArticleFactory articleFactory, MenuFactory menuFactory,
                          SettingsBasedContentManagerEnvironment environment, AnimatedImageLoader imageLoader,
                          SyncSettings syncSettings) {
        // Keeps the application context when there is one, so the manager holds no activity. This
        // is also the object checked against IMainApp in getSectionsToSync.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.cacheManager = cacheManager;
        this.pageFactory = pageFactory;
        this.articleFactory = articleFactory;
        this.menuFactory = menuFactory;
        this.environment = environment;
        this.imageLoader = imageLoader;
        this.syncSettings = syncSettings;
    }

    public TaskProcessor getTaskProcessor() {
        return taskProcessor;
    }

    public SyncStatusProvider getSyncStatusProvider() {
        return syncStatusProvider;
    }

    public AnimatedImageLoader getImageLoader() {
        return imageLoader;
    }

    /** Emits the JSON of a section's front; offline, the cached copy. */
    public Observable<String> getPage(String segment) {
        // The cache fallback looks the page up by its URL, so the URL is computed here once for
        // that lookup.
        final String url = pageFactory.getPageUrl(segment);
        // Any error from the request switches to fromCache. The original error is emitted only
        // when nothing is cached.
        return pageFactory.getPage(segment).onErrorResumeNext(e -> fromCache(url, e));
    }

    /** Emits an article's JSON; offline, the cached copy. */
    public Observable<String> getArticle(final String url) {
        // The fallback looks the article up by the same url it was asked for.
        return articleFactory.getArticle(url).onErrorResumeNext(e -> fromCache(url, e));
    }

    /**
     * Emits a section's front as the page builder describes it; it is always fetched anew (force is
     * met), offline the cached copy.
     */
    public Observable<PageBuilderAPIResponse> loadSection(String section, boolean force) {
        // If parse throws, map turns the exception into an error on the stream.
        return getPage(section).map(PageBuilderJson::parse);
    }

    public Observable<List<Section>> getMenu() {
        return menuFactory.getMenu();
    }

    /**
     * Emits the cached bytes decoded as UTF-8 when both the entry and its data exist; otherwise it
     * re-emits the request's own error, so the caller still sees why the load failed. Example:
     * offline with a cached front, getPage emits the cached JSON instead of failing.
     */
    private Observable<String> fromCache(String key, Throwable error) {
        Cache.Entry entry = cacheManager.get(key);
        if (entry != null && entry.data != null) {
            return Observable.just(new String(entry.data, StandardCharsets.UTF_8));
        }
        return Observable.error(error);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Emits the URLs of the saved articles. */
    public Observable<Set<String>> getSavedArticles() {
        // Copies the stored set, because the set getStringSet returns must not be changed; callers
        // may then edit their copy freely. The read happens only on subscribe, on the subscribing
        // thread.
        return Observable.fromCallable(() -> (Set<String>) new HashSet<>(prefs().getStringSet(KEY_SAVED, Collections.<String>emptySet())));
    }

    /**
     * Saves (or unsaves) an article; a saved article is also loaded into the cache for offline
     * reading. Emits the saved URLs after the change.
     */
    public Observable<Set<String>> setArticleSaved(final String url, final boolean saved) {
        // Nothing is saved unless the returned Observable is subscribed to.
        return Observable.fromCallable(() -> {
            Set<String> set = updateSet(KEY_SAVED, url, saved);
            if (saved) {
                // The JSON itself is dropped and a failure is only logged. So the article stays
                // saved even when it can't be loaded, and the set is emitted without waiting for
                // the load.
                getArticle(url).subscribe(json -> { }, e -> Log.w(TAG, "Can not keep " + url + " offline", e));
            }
            return set;
        });
    }

    /** The ids of the topics the reader follows. */
    public Set<String> getFollowedTopics() {
        // A fresh copy on each call, so callers may change it without touching the stored set.
        return new HashSet<>(prefs().getStringSet(KEY_TOPICS, Collections.<String>emptySet()));
    }

    /** Follows (or unfollows) a topic; emits the followed topic ids after the change. */
    public Observable<Set<String>> updateTopic(final String topicId, final boolean follow) {
        return Observable.fromCallable(() -> updateSet(KEY_TOPICS, topicId, follow));
    }

    /**
     * Read, change and write on a copy. Synchronized so that two updates at once can't both start
     * from the same old set and lose one change. A null value changes nothing, but the set is
     * still written back and returned. Adding a present value or removing a missing one leaves the
     * set as it was. apply writes to disk in the background, but later reads through prefs see the
     * new set at once.
     */
    private synchronized Set<String> updateSet(String key, String value, boolean add) {
        Set<String> set = new HashSet<>(prefs().getStringSet(key, Collections.<String>emptySet()));
        if (value != null) {
            if (add) {
                set.add(value);
            } else {
                set.remove(value);
            }
        }
        prefs().edit().putStringSet(key, set).apply();
        return set;
    }

    /**
     * Starts an offline sync of the chosen sections in the background, when the sync settings allow
     * one now.
     */
    public void requestSync() {
        SyncSettings.refresh();
        // With no settings, or when they refuse a sync now, nothing is published and the status
        // stays as it was.
        if (syncSettings == null || !syncSettings.canSyncNow()) {
            return;
        }
        // The sections are chosen on the task thread when the task runs. If the processor is not
        // started, the task is dropped with a log line and no status is published.
        taskProcessor.submit(() -> syncSections(getSectionsToSync()));
    }

    /** The sections of the sections bar that the reader chose to download. */
    public List<Section> getSectionsToSync() {
        // Returns an empty list when the context is not an IMainApp, there is no config manager or
        // sections bar config, or there are no sync settings.
        List<Section> result = new ArrayList<>();
        IConfigManager configManager = context instanceof IMainApp ? ((IMainApp) context).getConfigManager() : null;
        SiteServiceConfig bar = configManager != null ? configManager.getSectionsBarConfig() : null;
        if (bar == null || syncSettings == null) {
            return result;
        }
        // Only the sections the bar lists directly are checked, in the bar's order; a section
        // counts when its id is selected.
        for (Section section : bar.getSections()) {
            if (syncSettings.isSectionSelected(section.getSectionId())) {
                result.add(section);
            }
        }
        return result;
    }

    /**
     * Loads the fronts of the given sections and the articles they link to into the cache,
     * publishing the progress; waits for each load, so it must not run on the main thread.
     *
     * @return whether every front loaded (articles that fail are skipped)
     */
    public boolean syncSections(List<Section> sections) {
        syncStatusProvider.publish(new SyncStatus(SyncStatus.State.IN_PROGRESS, 0));
        boolean ok = true;
        // With an empty list the loop is skipped, ok stays true and the sync ends DONE at once.
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            // The section path is preferred; the id is the fallback segment for getPageUrl.
            String segment = section.getSectionPath() != null ? section.getSectionPath() : section.getSectionId();
            try {
                // Calls the page factory directly, not getPage, so a failed request throws instead
                // of falling back on the cache. toBlocking().first() waits for the first emission
                // and rethrows an error as a RuntimeException; it also throws when the stream
                // completes empty.
                String page = pageFactory.getPage(segment).toBlocking().first();
                for (String articleUrl : articleUrlsOf(page)) {
                    try {
                        // The article is loaded straight from the factory as well, and the JSON it
                        // returns is discarded.
                        articleFactory.getArticle(articleUrl).toBlocking().first();
                    } catch (RuntimeException e) {
                        // An article failure is only logged; it never makes the sync fail.
                        Log.w(TAG, "Can not sync article " + articleUrl + ": " + e);
                    }
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Can not sync section " + segment + ": " + e);
                // A failed front marks the whole sync failed, but the loop goes on with the next
                // section.
                ok = false;
            }
            // Integer percent after each section, whether it loaded or failed. Example: 3 sections
            // give 100/3 = 33, 200/3 = 66, then 300/3 = 100.
            syncStatusProvider.publish(new SyncStatus(SyncStatus.State.IN_PROGRESS, (i + 1) * 100 / sections.size()));
        }
        // The hook runs before the final status, so its work is done by the time observers see
        // DONE or FAILED.
        onSyncFinished(ok);
        // The final status always carries 100, even when sections failed.
        syncStatusProvider.publish(new SyncStatus(ok ? SyncStatus.State.DONE : SyncStatus.State.FAILED, 100));
        return ok;
    }

    /** Called when a sync ends, before its status is published. */
    protected void onSyncFinished(boolean ok) {
    }

    /**
     * The article URLs a front links to: the "url" of every "link" in the page whose type is an
     * article or a blog post (or not given), in page order.
     */
    public static List<String> articleUrlsOf(String pageJson) {
        // The LinkedHashSet drops repeated URLs and keeps the order in which they were first met.
        // Example: a page that links one article in two places yields it once, at its first place.
        Set<String> urls = new LinkedHashSet<>();
        try {
            // nextValue reads the top JSON value, object or array alike. An unreadable page is
            // logged and gives the URLs collected so far (none when parsing fails) rather than an
            // error.
            collectArticleLinks(new JSONTokener(pageJson).nextValue(), urls);
        } catch (Exception e) {
            Log.w(TAG, "Unreadable page: " + e);
        }
        return new ArrayList<>(urls);
    }

    /**
     * Walks depth first through every array element and every object value, so links are found at
     * any depth. Strings and numbers are ignored. An object that has a link is still searched, so
     * links nested inside it count too.
     */
    private static void collectArticleLinks(Object node, Set<String> urls) {
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                collectArticleLinks(array.opt(i), urls);
            }
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            JSONObject link = object.optJSONObject("link");
            if (link != null) {
                String url = link.optString("url", "");
                String type = link.optString("type", "").toLowerCase(Locale.ROOT);
                // The type is compared lowercased and a missing type counts. Example: a link with
                // url u and type "Blog" adds u; a link with an empty url is skipped.
                if (!url.isEmpty() && (type.isEmpty() || type.equals("article") || type.equals("blog"))) {
                    urls.add(url);
                }
            }
            JSONArray names = object.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    collectArticleLinks(object.opt(names.optString(i)), urls);
                }
            }
        }
    }
}
