/*
 * Serves as Volley's Cache and routes each key by its path extension. Image keys go to a 50 MB
 * DiskBasedCache in the given folder; every other key goes to a row of one SQLite table holding
 * the entry's data, validators, times and headers as JSON. All public methods are synchronized on
 * the manager, so a read never interleaves with a write. Read failures are reported as misses.
 */
package com.selrator.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's HTTP cache (the request queue's): content (section fronts, articles, configs) is kept
 * in a database, images in files under the image cache folder. Offline reading reads what the sync
 * put here.
 */
public class DbCacheManager implements Cache {

    private static final String TAG = "DbCacheManager";
    private static final String DB_NAME = "content_cache.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "entries";
    /**
     * The byte limit given to DiskBasedCache for the image files; DiskBasedCache prunes older
     * files once it goes past this.
     */
    private static final int IMAGE_CACHE_BYTES = 50 * 1024 * 1024;

    private final SQLiteOpenHelper helper;
    private final DiskBasedCache imageCache;

    public DbCacheManager(Context context, File imageCacheDir) {
        // The database is opened lazily, on the first getReadableDatabase or getWritableDatabase
        // call.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // cache_key is the primary key, so each key has one row. ttl and soft_ttl hold
                // Volley's absolute expiry times, and headers holds a JSON object.
                db.execSQL("CREATE TABLE " + TABLE + " (cache_key TEXT PRIMARY KEY, data BLOB, etag TEXT,"
                        + " server_date INTEGER, last_modified INTEGER, ttl INTEGER, soft_ttl INTEGER, headers TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Raising DB_VERSION drops all cached content rather than migrating it; later
                // responses store it again.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
        imageCache = new DiskBasedCache(imageCacheDir, IMAGE_CACHE_BYTES);
    }

    /**
     * Decides where a key is stored from the end of its path, ignoring case and query. For
     * example, /a/photo.JPG?w=300 is an image and /a/story.json is not.
     */
    private static boolean isImage(String key) {
        String lower = key.toLowerCase(java.util.Locale.ROOT);
        int query = lower.indexOf('?');
        String path = query >= 0 ? lower.substring(0, query) : lower;
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif")
                || path.endsWith(".webp");
    }

    @Override
    public synchronized Entry get(String key) {
        if (isImage(key)) {
            return imageCache.get(key);
        }
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, "cache_key = ?", new String[]{key},
                null, null, null)) {
            // No row counts as a miss and returns null, which Volley handles as a response that is
            // not cached.
            if (!c.moveToFirst()) {
                return null;
            }
            Entry entry = new Entry();
            entry.data = c.getBlob(c.getColumnIndexOrThrow("data"));
            entry.etag = c.getString(c.getColumnIndexOrThrow("etag"));
            entry.serverDate = c.getLong(c.getColumnIndexOrThrow("server_date"));
            entry.lastModified = c.getLong(c.getColumnIndexOrThrow("last_modified"));
            entry.ttl = c.getLong(c.getColumnIndexOrThrow("ttl"));
            entry.softTtl = c.getLong(c.getColumnIndexOrThrow("soft_ttl"));
            // A null headers column gives an empty map rather than null.
            entry.responseHeaders = headersFromJson(c.getString(c.getColumnIndexOrThrow("headers")));
            return entry;
        } catch (Exception e) {
            Log.w(TAG, "Can not read " + key, e);
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        if (isImage(key)) {
            imageCache.put(key, entry);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("data", entry.data);
        values.put("etag", entry.etag);
        values.put("server_date", entry.serverDate);
        values.put("last_modified", entry.lastModified);
        values.put("ttl", entry.ttl);
        values.put("soft_ttl", entry.softTtl);
        // The header map is stored as a JSON object string and read back by headersFromJson; null
        // headers stay null.
        values.put("headers", entry.responseHeaders != null ? new JSONObject(entry.responseHeaders).toString() : null);
        // CONFLICT_REPLACE overwrites the existing row for the same key.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void initialize() {
        // Only the image cache needs scanning at start.
        imageCache.initialize();
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        if (isImage(key)) {
            imageCache.invalidate(key, fullExpire);
            return;
        }
        ContentValues values = new ContentValues();
        // Volley needs a refresh once softTtl has passed and treats the entry as expired once ttl
        // has passed. Zeroing soft_ttl forces a refresh, and fullExpire also zeroes ttl so the
        // entry counts as expired.
        values.put("soft_ttl", 0L);
        if (fullExpire) {
            values.put("ttl", 0L);
        }
        // A key with no row updates nothing.
        helper.getWritableDatabase().update(TABLE, values, "cache_key = ?", new String[]{key});
    }

    @Override
    public synchronized void remove(String key) {
        if (isImage(key)) {
            imageCache.remove(key);
            return;
        }
        helper.getWritableDatabase().delete(TABLE, "cache_key = ?", new String[]{key});
    }

    @Override
    public synchronized void clear() {
        // Empties both stores: the image files and every database row.
        imageCache.clear();
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * The JSONException is caught by get, which then reports a miss.
     */
    private static Map<String, String> headersFromJson(String json) throws JSONException {
        Map<String, String> headers = new HashMap<>();
        if (json == null) {
            return headers;
        }
        JSONObject o = new JSONObject(json);
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            // Every header value is read back as a string.
            headers.put(k, o.getString(k));
        }
        return headers;
    }
}
