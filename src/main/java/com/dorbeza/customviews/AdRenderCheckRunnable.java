/*
 * Posted by RevealOnLoadAdListener.onAdLoaded to run on the ad view's thread after a delay, this
 * task takes a copy of the ad's drawing cache, samples a grid of its pixels and counts distinct
 * colors to decide whether the ad drew anything. A colorful ad is left as it is. A blank-looking
 * one is hidden, and the progress spinner kept in its R.id.progress tag is taken out of the
 * parent. The listener removes that same spinner on load, so both sides must agree on the tag and
 * on the parent holding it.
 */
package com.dorbeza.customviews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dorbeza.specialsection.AdResponseCallbacks;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs after a delay from onAdLoaded to judge from sampled pixels whether the ad actually painted
 * content.
 */
class AdRenderCheckRunnable implements Runnable {
    /**
     * Fixed at construction from the listener's showOnLoad and never changed, so each posted task
     * either checks or does nothing for its whole life.
     */
    public final boolean checkPixels;
    public final AdResponseCallbacks callbacks;
    public final PublisherAdView adView;

    public AdRenderCheckRunnable(RevealOnLoadAdListener grandparent, boolean checkPixels, AdResponseCallbacks callbacks, PublisherAdView adManagerAdView) {
        this.checkPixels = checkPixels;

        this.callbacks = callbacks;
        this.adView = adManagerAdView;
    }

    @Override
    public final void run() {
        final PublisherAdView adView = this.adView;
        // The check only runs when the flag passed in from onAdLoaded is false; otherwise the task
        // does nothing.
        if (!checkPixels) {
            Bitmap b = null;
            try {
                // The cache is switched on only around the grab and switched off again just after.
                adView.setDrawingCacheEnabled(true);
                // Any failure to grab the drawing cache leaves b null, which makes the ad count as
                // not rendered.
                b = Bitmap.createBitmap(adView.getDrawingCache());
                adView.setDrawingCacheEnabled(false);
            } catch (Exception ignored) {
            }
            // The ad counts as rendered once more than three distinct colors are sampled
            boolean isOK = false;
            if (b != null) {
                // Distinct colors seen so far. A list with contains is enough because sampling
                // stops at the fourth color, so it never holds more than four entries.
                List<Integer> colors = new ArrayList<>();
                // Labeled so the inner loop can leave both loops at once when the fourth color
                // appears.
                outer:
                for (int x = 0; x < 10; x++) {
                    // x picks the row and y the column. For a bitmap under 10 pixels wide, width /
                    // 10 is 0, so every sample in a row falls on column 0.
                    for (int y = 0; y < 10; y++) {
                        // Samples a 10 by 10 grid; e.g. a 300 by 250 bitmap is read at x steps of
                        // 30 and y steps of 25.
                        int pixel = b.getPixel(b.getWidth() / 10 * y, b.getHeight() / 10 * x);
                        if (!colors.contains(pixel)) {
                            colors.add(pixel);
                        }

                        // Four distinct colors among up to 100 samples count as content. For
                        // example, a white slot with a gray border gives 2 colors and fails, while
                        // any photo-like ad passes within the first row or two.
                        if (colors.size() > 3) {
                            isOK = true;
                            break outer;
                        }
                    }
                }
            }

            Log.i("AdMobDFP", "isOK " + isOK);
            if (isOK) {
                Log.d("AdMobDFP", "getBitmapFromView() doGetAdView()");

                b = null;
                // A zero width or height would make createBitmap throw, so the snapshot is skipped
                // then.
                if (adView.getWidth() != 0 && adView.getHeight() != 0) {
                    final Bitmap snapshot = Bitmap.createBitmap(adView.getWidth(), adView.getHeight(), Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(snapshot);

                    Drawable bgDrawable = adView.getBackground();
                    if (bgDrawable != null) {
                        bgDrawable.draw(canvas);
                    } else {
                        // Without a background, white is painted first so transparent ad areas are
                        // not left empty.
                        canvas.drawColor(Color.WHITE);
                    }
                    adView.draw(canvas);
                    b = snapshot;
                }
            } else {
                // A blank-looking ad is hidden and its progress spinner removed so no empty slot
                // stays on screen.
                ViewGroup parent = (ViewGroup) adView.getParent();
                // The spinner is found through the tag the listener set. If the view has already
                // left its parent, the spinner is left where it is.
                ProgressBar progView = (ProgressBar) adView.getTag(R.id.progress);
                if (parent != null && progView != null) {
                    parent.removeView(progView);
                }
                // Set to GONE whether or not the view is still attached, so it takes no layout
                // space.
                adView.setVisibility(View.GONE);
            }
        }
    }
}
