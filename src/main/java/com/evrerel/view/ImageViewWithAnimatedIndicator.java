package com.evrerel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

/**
 * A network image that fades in when its picture arrives (unless animateOnLoad is off).
 */
public class ImageViewWithAnimatedIndicator extends NetworkAnimatedImageView {
    private static final long FADE_IN_MS = 250;

    public boolean animateOnLoad = true;
    private boolean fadeIn;

    public ImageViewWithAnimatedIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBitmapLoadListener(new BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (fadeIn && animateOnLoad) {
                    AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                    animation.setDuration(FADE_IN_MS);
                    startAnimation(animation);
                }
            }
        });
    }

    /**
     * Shows the image at url, cropped to fill the view when crop is set (else fitted inside it),
     * fading it in when fadeIn is set.
     */
    public void loadImage(String url, AnimatedImageLoader imageLoader, boolean crop, boolean fadeIn) {
        this.fadeIn = fadeIn;
        setScaleType(crop ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
        loadImage(imageLoader, url);
    }

    public void setImageUrl(String url, AnimatedImageLoader imageLoader, boolean crop, boolean fadeIn) {
        loadImage(url, imageLoader, crop, fadeIn);
    }
}
