/*
 * A row built on StreamModuleView that inserts the picture at index 0, ahead of the parent's
 * children, at a fixed thumbnail width. Before each measure the picture's height is recomputed
 * from that width and the aspect ratio.
 */
package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.spreedinc.providers.talrotia.ladailynews.R;

/** A story row with a thumbnail picture above its texts; the picture keeps the given aspect ratio. */
public class ImageStreamModule extends StreamModuleView {
    public final ImageViewWithAnimatedIndicator image;
    private float aspectRatio;

    public ImageStreamModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageViewWithAnimatedIndicator(context, null);
        image.setContentDescription(context.getString(R.string.story_image));
        addView(image, 0, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.stream_module_thumbnail_size),
                LayoutParams.WRAP_CONTENT));
    }

    public ImageViewWithAnimatedIndicator getImageView() {
        return image;
    }

    /** Width divided by height of the picture; 0 lets it take its natural height. */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            // For example, a thumbnail width of 120 and a ratio of 1.5 give a height of 80. The
            // height is written to the layout params before super measures, so the row sees the
            // new height in this pass.
            image.getLayoutParams().height = Math.round(image.getLayoutParams().width / aspectRatio);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
