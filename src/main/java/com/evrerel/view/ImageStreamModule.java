package com.evrerel.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

/**
 * A {@link StreamModuleView} with the story's image at its start, as wide as a thumbnail and as
 * high as its aspect ratio (width / height) gives.
 */
public class ImageStreamModule extends StreamModuleView {

    public final ModuleImageView imageView;
    /** The same view as {@link #imageView}. */
    public final ModuleImageView image;

    public ImageStreamModule(Context context) {
        this(context, null);
    }

    public ImageStreamModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ModuleImageView(context);
        image = imageView;
        int width = Math.round(96 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(Math.round(12 * getResources().getDisplayMetrics().density));
        addView(imageView, 0, params);
    }

    public void setAspectRatio(float aspectRatio) {
        imageView.aspectRatio = aspectRatio;
        imageView.requestLayout();
    }

    /**
     * The module's image: it keeps the aspect ratio and, when {@link #animateOnLoad} is set, fades
     * in once its image has loaded.
     */
    public static class ModuleImageView extends NetworkAnimatedImageView {
        public boolean animateOnLoad = true;
        float aspectRatio = 1.5f;

        public ModuleImageView(Context context) {
            super(context);
            setBitmapLoadListener(bitmap -> {
                if (animateOnLoad) {
                    setAlpha(0f);
                    animate().alpha(1f).setDuration(200).start();
                }
            });
        }

        /**
         * Shows the image at url.
         *
         * @param placeholder whether a grey box stands in while it loads
         * @param cropToFill  whether the image fills the box (cropped) or fits inside it
         */
        public void loadImage(String url, AnimatedImageLoader imageLoader, boolean placeholder, boolean cropToFill) {
            setScaleType(cropToFill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            loadImage(imageLoader, url);
            if (placeholder && getDrawable() == null) {
                setImageDrawable(new ColorDrawable(Color.LTGRAY));
            }
        }

        /** Same as {@link #loadImage(String, AnimatedImageLoader, boolean, boolean)}. */
        public void setImageUrl(String url, AnimatedImageLoader imageLoader, boolean placeholder, boolean cropToFill) {
            loadImage(url, imageLoader, placeholder, cropToFill);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, Math.round(width / aspectRatio));
        }
    }
}
