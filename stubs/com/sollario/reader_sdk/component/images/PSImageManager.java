// Stand-in for com.sollario.reader_sdk.component.images.PSImageManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * Reads images through the content manager (folder or HTTP), decodes them in the background and
 * sets them on the main thread, with placeholder, error and fallback images from the options.
 */
public class PSImageManager implements IImageManager {
    private static final String TAG = "PS_ImageManager";

    private final ReaderManager readerManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memory = new LruCache<>(32);
    private final Map<String, Future<?>> loads = new ConcurrentHashMap<>();
    private String placeholderUrl;
    private Drawable placeholderDrawable;

    public PSImageManager(ReaderManager readerManager) {
        this.readerManager = readerManager;
    }

    /** Sets the drawable on the image view. */
    public static void applyDrawable(ImageView view, Drawable drawable) {
        if (view != null) view.setImageDrawable(drawable);
    }

    @Override
    public void loadImage(ImageView view, String url) {
        loadImage(view, url, null, (ImageLoadedListener) null);
    }

    @Override
    public void loadImage(ImageView view, String url, ImageOptions options) {
        loadImage(view, url, options, (ImageLoadedListener) null);
    }

    @Override
    public void loadImage(ImageView view, String url, ImageOptions options, Runnable onDone) {
        loadImage(view, url, options, (v, success) -> {
            if (onDone != null) onDone.run();
        });
    }

    @Override
    public void loadImage(ImageView view, String url, ImageOptions options, ImageLoadedListener listener) {
        if (view == null) return;
        ImageOptions opts = options != null ? options : new ImageOptions();
        Context context = view.getContext();
        Drawable placeholder = opts.placeholder != null ? opts.placeholder
                : opts.placeholderResource != 0 ? context.getDrawable(opts.placeholderResource) : null;
        if (placeholder != null) {
            if (opts.placeholderScaleType != null) view.setScaleType(opts.placeholderScaleType);
            view.setImageDrawable(placeholder);
        }
        if (TextUtils.isEmpty(url)) {
            showFailure(view, opts, listener);
            return;
        }
        view.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, url);
        Bitmap cached = opts.useMemCache ? memory.get(url) : null;
        if (cached != null) {
            show(view, url, cached, opts, listener);
            return;
        }
        loads.put(url, PSThreadManager.getInstance().submit(() -> {
            Bitmap bitmap = null;
            try {
                byte[] bytes = bytesFor(url, opts.requestedPath);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (ContentException | IOException e) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG, e));
            }
            Bitmap result = bitmap;
            loads.remove(url);
            main.post(() -> {
                if (!url.equals(view.getTag(com.sollario.reader_sdk.R.id.tag_imageUrl))) return;
                if (result == null) {
                    showFailure(view, opts, listener);
                } else {
                    if (opts.useMemCache) memory.put(url, result);
                    show(view, url, result, opts, listener);
                }
            });
        }));
    }

    private void show(ImageView view, String url, Bitmap bitmap, ImageOptions opts, ImageLoadedListener listener) {
        if (opts.loadedScaleType != null) view.setScaleType(opts.loadedScaleType);
        view.setImageBitmap(bitmap);
        if (listener != null) listener.onImageLoaded(view, true);
    }

    private void showFailure(ImageView view, ImageOptions opts, ImageLoadedListener listener) {
        Context context = view.getContext();
        Drawable error = opts.error != null ? opts.error : opts.errorResource != 0 ? context.getDrawable(opts.errorResource)
                : opts.fallback != null ? opts.fallback : opts.fallbackResource != 0 ? context.getDrawable(opts.fallbackResource) : null;
        if (error != null) {
            ImageView.ScaleType type = opts.errorScaleType != null ? opts.errorScaleType : opts.mFallbackScaleType;
            if (type != null) view.setScaleType(type);
            view.setImageDrawable(error);
        }
        if (listener != null) listener.onImageLoaded(view, false);
    }

    /** The image's bytes: the stored copy in the requested folder, else from the source (then stored there). */
    private byte[] bytesFor(String url, String requestedPath) throws ContentException, IOException {
        File stored = requestedPath != null ? new File(requestedPath, readerManager.getCacheManager().getHashedName(url)) : null;
        if (stored != null && stored.isFile()) return readerManager.getCacheManager().getCachedBytesFromDisk(stored.getPath(), false);
        byte[] bytes = ((PSContentManager) readerManager.getContentManager()).readBytes(url);
        if (stored != null) {
            stored.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(stored)) {
                out.write(bytes);
            }
        }
        return bytes;
    }

    /** Stops a pending load of the url. */
    public void cancel(String url) {
        Future<?> load = url != null ? loads.remove(url) : null;
        if (load != null) load.cancel(true);
    }

    /** Stores the image in the temp folder and gives its file path. */
    @Override
    public void downloadImage(Context context, String url, IContentManager.IContentListener<? super String> listener) {
        downloadImage(context, url, (result, path, localUri, message) -> {
            if (listener == null) return;
            if (result) listener.deliverContent(path);
            else listener.failed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG));
        });
    }

    @Override
    public void downloadImage(Context context, String url, ImageDownloadedListener listener) {
        PSThreadManager.getInstance().submit(() -> {
            String path = null;
            String message = null;
            try {
                String dir = readerManager.getPathManager().getTempDirFor("images");
                byte[] bytes = bytesFor(url, dir);
                path = new File(dir, readerManager.getCacheManager().getHashedName(url)).getPath();
                if (bytes.length == 0) path = null;
            } catch (ContentException | IOException e) {
                message = e.getMessage();
            }
            String result = path;
            String error = message;
            main.post(() -> listener.onImageDownloaded(result != null, result, result != null ? Uri.fromFile(new File(result)).toString() : null, error));
        });
    }

    @Override
    public Uri getContentUri(Context context, String localUri) {
        return TextUtils.isEmpty(localUri) ? null : Uri.parse(localUri);
    }

    @Override
    public Drawable getFallbackDrawable() {
        return androidx.core.content.ContextCompat.getDrawable(readerManager.getApplicationContext(), com.sollario.reader_sdk.R.drawable.pagebrowser_fallback);
    }

    @Override
    public Drawable getErrorDrawable() {
        return androidx.core.content.ContextCompat.getDrawable(readerManager.getApplicationContext(), com.sollario.reader_sdk.R.drawable.pagebrowser_fallback);
    }

    @Override
    public Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    @Override
    public void setPlaceholderUrl(String url) {
        placeholderUrl = url;
    }

    /** Loads the placeholder image (the options' url, else the one set) and keeps it as the placeholder drawable. */
    @Override
    public void loadPlaceholder(ImageOptions options, IContentManager.IContentListener<? super Drawable> listener) {
        String url = options != null && options.placeholderUrl != null ? options.placeholderUrl : placeholderUrl;
        PSThreadManager.getInstance().submit(() -> {
            try {
                byte[] bytes = bytesFor(url, options != null ? options.requestedPath : null);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) throw new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG);
                Drawable drawable = new BitmapDrawable(readerManager.getApplicationContext().getResources(), bitmap);
                main.post(() -> {
                    placeholderDrawable = drawable;
                    if (listener != null) listener.deliverContent(drawable);
                });
            } catch (ContentException | IOException e) {
                ContentException ce = e instanceof ContentException ? (ContentException) e : new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG, e);
                main.post(() -> { if (listener != null) listener.failed(ce); });
            }
        });
    }
}
