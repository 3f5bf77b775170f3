// Stand-in for the maker's Volley fork (com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView).
package com.washingtonpost.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.Request;
import com.washingtonpost.android.volley.VolleyError;

/**
 * Image view that shows the image at a URL, loaded with an {@link AnimatedImageLoader}. A GIF shows
 * its first frame. A new URL cancels the load of the previous one.
 */
public class NetworkAnimatedImageView extends AppCompatImageView {

    /** Told when a bitmap has been loaded and shown. */
    public interface BitmapLoadListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private String url;
    private AnimatedImageLoader.AnimatedImageContainer container;
    private BitmapLoadListener bitmapLoadListener;

    public NetworkAnimatedImageView(Context context) {
        this(context, null);
    }

    public NetworkAnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapLoadListener(BitmapLoadListener listener) {
        this.bitmapLoadListener = listener;
    }

    public void setImageUrl(AnimatedImageLoader imageLoader, String url) {
        loadImage(imageLoader, url);
    }

    /** Shows the image at url; an empty url clears the view. */
    public void loadImage(AnimatedImageLoader imageLoader, final String url) {
        if (container != null) {
            container.cancelRequest();
            container = null;
        }
        this.url = url;
        setImageBitmap(null);
        if (TextUtils.isEmpty(url) || imageLoader == null) {
            return;
        }
        container = imageLoader.get(url, new AnimatedImageLoader.AnimatedImageListener() {
            @Override
            public void onResponse(AnimatedImageLoader.AnimatedImageContainer response, boolean isImmediate) {
                Object result = response.getResult();
                if (result == null || !TextUtils.equals(url, NetworkAnimatedImageView.this.url)) {
                    return;
                }
                Bitmap bitmap = result instanceof Movie ? firstFrame((Movie) result) : (Bitmap) result;
                setImageBitmap(bitmap);
                if (bitmapLoadListener != null) {
                    bitmapLoadListener.onBitmapLoaded(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                setImageBitmap(null);
            }
        }, 0, 0, Request.Priority.NORMAL);
    }

    private static Bitmap firstFrame(Movie movie) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, movie.width()), Math.max(1, movie.height()), Bitmap.Config.ARGB_8888);
        movie.setTime(0);
        movie.draw(new Canvas(bitmap), 0, 0);
        return bitmap;
    }
}
