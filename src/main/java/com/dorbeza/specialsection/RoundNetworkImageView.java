/*
 * Draws a network image clipped to a circle. Callers fill in the public imageLoader, url and
 * optional listener fields and then call loadImage, which installs the listener each time it is
 * called. onDraw clips every frame to a circle centred in the view, with the shorter side as its
 * diameter.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

/**
 * A network image drawn in a circle (the special section's item pictures): set imageLoader, url
 * and, if wanted, listener, then call loadImage.
 */
public class RoundNetworkImageView extends NetworkAnimatedImageView {
    public AnimatedImageLoader imageLoader;
    public String url;
    public BitmapLoadListener listener;
    /**
     * A single Path is reused and rebuilt on each draw, so onDraw allocates nothing.
     */
    private final Path clip = new Path();

    public RoundNetworkImageView(Context context) {
        super(context);
    }

    public RoundNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads url with imageLoader; called during a layout pass, the load starts after it so that
     * an image from the cache does not ask for a layout while one runs.
     */
    public void loadImage(boolean isInLayoutPass) {
        setBitmapLoadListener(listener);
        if (isInLayoutPass) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadImage(imageLoader, url);
                }
            });
        } else {
            loadImage(imageLoader, url);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // For a 200x120 view, the circle is centred at (100, 60) with radius 60, so the left and
        // right sides are cut off.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn on the canvas after this
        // view.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
