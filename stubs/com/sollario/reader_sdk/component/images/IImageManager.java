// Stand-in for com.sollario.reader_sdk.component.images.IImageManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.sollario.reader_sdk.component.content.IContentManager;

/** Loads images from the content source into views and files. */
public interface IImageManager {
    /** Told whether an image reached its view. */
    interface ImageLoadedListener {
        void onImageLoaded(View view, boolean success);
    }

    /** Told where a downloaded image was stored. */
    interface ImageDownloadedListener {
        void onImageDownloaded(boolean result, String path, String localUri, String message);
    }

    void loadImage(ImageView view, String url);

    void loadImage(ImageView view, String url, ImageOptions options);

    void loadImage(ImageView view, String url, ImageOptions options, ImageLoadedListener listener);

    /** Loads the image and runs onDone once it is shown (or failed). */
    void loadImage(ImageView view, String url, ImageOptions options, Runnable onDone);

    void downloadImage(Context context, String url, IContentManager.IContentListener<? super String> listener);

    void downloadImage(Context context, String url, ImageDownloadedListener listener);

    Uri getContentUri(Context context, String localUri);

    Drawable getPlaceholderDrawable();

    /** The image shown where an image can't be had. */
    Drawable getFallbackDrawable();

    /** The image shown where loading an image failed. */
    Drawable getErrorDrawable();

    void setPlaceholderUrl(String url);

    void loadPlaceholder(ImageOptions options, IContentManager.IContentListener<? super Drawable> listener);
}
