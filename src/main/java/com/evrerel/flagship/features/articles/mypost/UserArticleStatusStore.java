/*
 * Keeps saved articles and reading history in a SQLite database with two tables. The status table
 * holds one row per URL and list type with its time; the article table holds display fields per
 * URL. Saved URLs are mirrored from the content manager's saved set in SharedPreferences and
 * synced into status on every read. recordRead, remove and SAVED_LISTENER emit on CHANGES, and
 * observeAll maps each emission to a fresh getAll on the io scheduler. Database access holds the
 * class lock, and init must run before anything is stored or returned.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.flagship.features.articles.models.DeckModel;
import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.TextItem;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.selrator.content.ContentManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * The reader's saved articles and reading history, kept on the device. The saved set is the app's
 * (the content manager's saved URLs); the store adds when each was saved and what the lists show of
 * each article (headline, blurb, author, image), taken from the article when the reader views it.
 * Reading history keeps the newest {@link #HISTORY_SIZE} articles.
 */
public final class UserArticleStatusStore {
    public static final int HISTORY_SIZE = 100;
    /**
     * The longest blurb in characters, ellipsis included.
     */
    private static final int BLURB_LENGTH = 200;

    private static Context appContext;
    private static Helper helper;
    private static SharedPreferences savedPrefs;
    /**
     * The subject starts with 0L, so each observeAll subscriber gets a full list at once. Later
     * values are change times and carry no other meaning.
     */
    private static final BehaviorSubject<Long> CHANGES = BehaviorSubject.create(0L);
    /**
     * Held in a static field, which keeps it reachable; SharedPreferences holds its listeners only
     * weakly.
     */
    private static final SharedPreferences.OnSharedPreferenceChangeListener SAVED_LISTENER =
            (prefs, key) -> {
                if (ContentManager.KEY_SAVED.equals(key)) {
                    changed();
                }
            };

    private UserArticleStatusStore() {
    }

    /** Opens the store for the app; later calls for the same app do nothing. */
    public static synchronized void init(Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper == null || appContext != app) {
            // A different context closes the old database and moves the listener to the new
            // preferences.
            if (helper != null) {
                helper.close();
                savedPrefs.unregisterOnSharedPreferenceChangeListener(SAVED_LISTENER);
            }
            appContext = app;
            helper = new Helper(app);
            savedPrefs = app.getSharedPreferences(ContentManager.PREFS, Context.MODE_PRIVATE);
            savedPrefs.registerOnSharedPreferenceChangeListener(SAVED_LISTENER);
        }
    }

    private static void changed() {
        CHANGES.onNext(System.currentTimeMillis());
    }

    /**
     * Emits every saved and read article, newest first, on subscription and again after each
     * change; reads off the main thread.
     */
    public static Observable<List<UserArticleStatus>> observeAll() {
        // observeOn moves both the emission and the query onto the io scheduler, and each change
        // runs a full getAll.
        return CHANGES.observeOn(Schedulers.io()).map(change -> getAll());
    }

    /** Every saved and read article, newest first (none before the store is opened). */
    public static synchronized List<UserArticleStatus> getAll() {
        List<UserArticleStatus> result = new ArrayList<>();
        if (helper == null) {
            return result;
        }
        // A writable database is needed because syncSaved may insert and delete before the query
        // runs.
        SQLiteDatabase db = helper.getWritableDatabase();
        syncSaved(db);
        // The LEFT JOIN keeps saved articles that were never opened in the app. Their headline
        // comes from headlineOf, and their other fields are null.
        try (Cursor c = db.rawQuery("SELECT s.url, s.type, s.time, a.headline, a.blurb, a.author, a.image_url"
                + " FROM status s LEFT JOIN article a ON a.url = s.url ORDER BY s.time DESC", null)) {
            while (c.moveToNext()) {
                String url = c.getString(0);
                String headline = c.isNull(3) ? headlineOf(url) : c.getString(3);
                // Type.valueOf throws for a stored type that is not a Type name.
                result.add(new UserArticleStatus(url, UserArticleStatus.Type.valueOf(c.getString(1)), headline,
                        c.getString(4), c.getString(5), c.getString(6), c.getLong(2)));
            }
        }
        return result;
    }

    /** Gives each saved URL a FAVORITE row (saved now, when new) and drops rows of unsaved URLs. */
    private static void syncSaved(SQLiteDatabase db) {
        // A copy is taken because the set SharedPreferences returns must not be changed.
        Set<String> saved = new HashSet<>(savedPrefs.getStringSet(ContentManager.KEY_SAVED, Collections.<String>emptySet()));
        String favorite = UserArticleStatus.Type.FAVORITE.name();
        List<String> stale = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT url FROM status WHERE type = ?", new String[]{favorite})) {
            while (c.moveToNext()) {
                String url = c.getString(0);
                // Removing each known URL leaves in saved only the URLs that have no FAVORITE row
                // yet.
                if (!saved.remove(url)) {
                    stale.add(url);
                }
            }
        }
        for (String url : stale) {
            db.delete("status", "url = ? AND type = ?", new String[]{url, favorite});
        }
        long now = System.currentTimeMillis();
        for (String url : saved) {
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("type", favorite);
            values.put("time", now);
            // Each newly saved URL is dated by the first sync that sees it, so saves made between
            // two reads share one time.
            db.insertWithOnConflict("status", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Puts the article (by the URL it was opened with) at the top of the reading history and keeps
     * what the lists show of it.
     */
    public static void recordRead(ArticleModel article) {
        // The metadata id serves as the URL key; an article without one is not recorded.
        String url = article == null ? null : article.metadata.getId();
        if (url == null) {
            return;
        }
        synchronized (UserArticleStatusStore.class) {
            if (helper == null) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            // The transaction makes the metadata, the history row and the trim land together.
            db.beginTransaction();
            try {
                ContentValues meta = new ContentValues();
                meta.put("url", url);
                meta.put("headline", article.title);
                meta.put("blurb", blurbOf(article));
                meta.put("author", article.content == null ? null : TextUtils.join(", ", article.content.bylines));
                meta.put("image_url", imageOf(article));
                // CONFLICT_REPLACE overwrites the metadata kept from an earlier read of the same
                // URL.
                db.insertWithOnConflict("article", null, meta, SQLiteDatabase.CONFLICT_REPLACE);

                String history = UserArticleStatus.Type.READING_HISTORY.name();
                ContentValues status = new ContentValues();
                status.put("url", url);
                status.put("type", history);
                status.put("time", System.currentTimeMillis());
                // Because the key is (url, type), a re-read replaces the old history row with a
                // new time, moving it to the top.
                db.insertWithOnConflict("status", null, status, SQLiteDatabase.CONFLICT_REPLACE);
                // Trims history to the HISTORY_SIZE newest rows: reading a 101st distinct article
                // deletes the oldest history row, and saved rows are untouched.
                db.delete("status", "type = ? AND url NOT IN (SELECT url FROM status WHERE type = ? ORDER BY time DESC LIMIT ?)",
                        new String[]{history, history, String.valueOf(HISTORY_SIZE)});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // changed runs outside the lock, after the transaction has ended.
        changed();
    }

    /** Takes the articles out of their lists: history rows go, saved ones are unsaved. */
    public static void remove(Collection<UserArticleStatus> statuses) {
        synchronized (UserArticleStatusStore.class) {
            if (helper == null) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            // Saved rows must also leave the content manager's saved set, or the next syncSaved
            // would add them back.
            Set<String> saved = new HashSet<>(savedPrefs.getStringSet(ContentManager.KEY_SAVED, Collections.<String>emptySet()));
            boolean unsaved = false;
            for (UserArticleStatus status : statuses) {
                db.delete("status", "url = ? AND type = ?", new String[]{status.url, status.type.name()});
                if (status.type == UserArticleStatus.Type.FAVORITE) {
                    unsaved |= saved.remove(status.url);
                }
            }
            if (unsaved) {
                // commit writes at once, so the next getAll sees the smaller set; this key's
                // change also reaches SAVED_LISTENER.
                savedPrefs.edit().putStringSet(ContentManager.KEY_SAVED, saved).commit();
            }
        }
        changed();
    }

    /** The deck, else the first paragraph as plain text, cut at the blurb length. */
    static String blurbOf(ArticleModel article) {
        String text = null;
        // A deck with text wins even after a paragraph was found. Otherwise the first non-kicker
        // text item is used, with HTML turned into plain text.
        for (Object item : article.items) {
            if (item instanceof DeckModel && !TextUtils.isEmpty(((DeckModel) item).text)) {
                text = ((DeckModel) item).text;
                break;
            }
            if (text == null && item instanceof TextItem && !(item instanceof KickerModel)) {
                TextItem paragraph = (TextItem) item;
                text = "text/plain".equals(paragraph.mimeType) ? paragraph.content
                        : Html.fromHtml(paragraph.content == null ? "" : paragraph.content, Html.FROM_HTML_MODE_LEGACY).toString();
            }
        }
        if (text == null) {
            return null;
        }
        text = text.trim();
        // Example: a 250-character text keeps its first 199 characters, trimmed, plus an ellipsis,
        // so a blurb never exceeds 200 characters.
        return text.length() > BLURB_LENGTH ? text.substring(0, BLURB_LENGTH - 1).trim() + "\u2026" : text;
    }

    private static String imageOf(ArticleModel article) {
        // The first media item with a URL, a video included, comes before any attached image;
        // finding none gives null.
        for (Object item : article.items) {
            if (item instanceof MediaItem && !TextUtils.isEmpty(((MediaItem) item).url)) {
                return ((MediaItem) item).url;
            }
        }
        List<AttachedImageItem> images = article.getAttachedImages();
        return images.isEmpty() ? null : images.get(0).url;
    }

    /** A headline for an article known only by its URL: its last path segment, in words. */
    static String headlineOf(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(segment)) {
            return url;
        }
        // Example: a path ending in city-council-vote.html gives City council vote; only a
        // lowercase extension is cut.
        String words = segment.replaceAll("\\.[a-z]+$", "").replace('-', ' ').replace('_', ' ').trim();
        // A segment made only of dashes or underscores falls back to the full URL.
        return words.isEmpty() ? url : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Version 1. Any version change runs onUpgrade, which drops both tables and loses all
            // saved times and history.
            super(context, "user_article_status.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE article (url TEXT PRIMARY KEY, headline TEXT, blurb TEXT, author TEXT, image_url TEXT)");
            // The (url, type) key lets one article be both saved and in the history, each once.
            db.execSQL("CREATE TABLE status (url TEXT NOT NULL, type TEXT NOT NULL, time INTEGER NOT NULL, PRIMARY KEY (url, type))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS article");
            db.execSQL("DROP TABLE IF EXISTS status");
            onCreate(db);
        }
    }
}
