/*
 * Each setImageUrl call cancels the previous request, records the new URL and clears the picture,
 * then asks the loader for the image. Responses go to imageListener, which ignores any result
 * whose URL no longer matches, so a slow earlier response never replaces a newer image. An
 * animated result arrives as a Movie and is shown as its first frame. The boolean overloads choose
 * the scale type and whether to fade, then hand on to the main call.
 */
package com.evrerel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.Request;
import com.washingtonpost.android.volley.VolleyError;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

/**
 * Image view for a remote image: while the image loads it shows its loading indicator (the view's
 * background), and the image fades in once it arrives. A null URL clears the view.
 */
public class ImageViewWithAnimatedIndicator extends AppCompatImageView {
    /**
     * The URL currently wanted; every response is compared with it.
     */
    private String url;
    private boolean animate;
    /**
     * Handle of the pending request, kept so a later call can cancel it.
     */
    private AnimatedImageLoader.AnimatedImageContainer container;

    /** Shows the loaded image; pass it to setImageUrl, or a listener of your own. */
    public final AnimatedImageLoader.AnimatedImageListener imageListener = new AnimatedImageLoader.AnimatedImageListener() {
        @Override
        public void onResponse(AnimatedImageLoader.AnimatedImageContainer response, boolean isImmediate) {
            Object result = response.getResult();
            // Drops empty results and results for a URL that is no longer current.
            if (result == null || !TextUtils.equals(response.getRequestUrl(), url)) {
                return;
            }
            // A response delivered immediately is shown without a fade, even when animate is set.
            showImage(result instanceof Bitmap ? (Bitmap) result : firstFrame((Movie) result), animate && !isImmediate);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any error clears the picture.
            setImageBitmap(null);
        }
    };

    public ImageViewWithAnimatedIndicator(Context context) {
        this(context, null);
    }

    public ImageViewWithAnimatedIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, AnimatedImageLoader loader, boolean animate, AnimatedImageLoader.AnimatedImageListener listener) {
        if (container != null) {
            container.cancelRequest();
            container = null;
        }
        this.url = url;
        this.animate = animate;
        // Cleared before loading so the old picture doesn't show while the new one loads.
        setImageBitmap(null);
        if (TextUtils.isEmpty(url) || loader == null) {
            return;
        }
        // A caller's listener replaces imageListener, so the URL check and the fade are then that
        // listener's job.
        container = loader.get(url, listener != null ? listener : imageListener, 0, 0, Request.Priority.NORMAL);
    }

    private void showImage(Bitmap bitmap, boolean fade) {
        setImageBitmap(bitmap);
        if (fade) {
            // Starts fully transparent and animates to opaque over 200 ms.
            setAlpha(0f);
            animate().alpha(1f).setDuration(200).start();
        }
    }

    /** Whether images loaded with the boolean-style calls fade in. */
    public boolean animateOnLoad = true;

    /**
     * Shows the image at url, cropped to fill the view when crop is set (else fitted inside it),
     * fading it in when fadeIn and animateOnLoad are set.
     */
    public void setImageUrl(String url, AnimatedImageLoader loader, boolean crop, boolean fadeIn) {
        setScaleType(crop ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
        // The fade needs both the caller's flag and animateOnLoad.
        setImageUrl(url, loader, fadeIn && animateOnLoad, null);
    }

    public void loadImage(String url, AnimatedImageLoader loader, boolean crop, boolean fadeIn) {
        setImageUrl(url, loader, crop, fadeIn);
    }

    private static Bitmap firstFrame(Movie movie) {
        // At least 1x1, because createBitmap rejects zero sizes; the movie is drawn at its current
        // time.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, movie.width()), Math.max(1, movie.height()), Bitmap.Config.ARGB_8888);
        movie.draw(new android.graphics.Canvas(bitmap), 0, 0);
        return bitmap;
    }
}
