// Stand-in for the page view of the e-newspaper reader engine (vendor library, not served); it replaces the engine's PDF view with a plain view.
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.SimpleContent;

import java.nio.charset.StandardCharsets;

/**
 * Shows the pages of a page group side by side as plain views: content that decodes as an image is
 * shown as the image, anything else as text (the page's text, else its content as text, else its
 * name). A double tap zooms in and out when allowed.
 */
public class PSPageView extends LinearLayout {
    private boolean allowDoubleTapZoom = true;
    private final GestureDetector gestures;

    public PSPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!allowDoubleTapZoom) return false;
                float scale = getScaleX() > 1f ? 1f : 2f;
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setAllowDoubleTapZoom(boolean allow) {
        allowDoubleTapZoom = allow;
        if (!allow) {
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    public boolean isAllowDoubleTapZoom() { return allowDoubleTapZoom; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** Replaces what is shown by the pages. */
    public void showPages(BaseReaderPage... pages) {
        removeAllViews();
        for (BaseReaderPage page : pages) {
            if (page == null) continue;
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            SimpleContent<?> content = page.getPageContent();
            Bitmap bitmap = content != null && content.getContent() instanceof byte[]
                    ? BitmapFactory.decodeByteArray((byte[]) content.getContent(), 0, ((byte[]) content.getContent()).length) : null;
            if (bitmap != null) {
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                image.setContentDescription(page.getDisplayName());
                addView(image, params);
            } else {
                TextView text = new TextView(getContext());
                text.setPadding(16, 16, 16, 16);
                text.setText(textOf(page, content));
                addView(text, params);
            }
        }
    }

    private static CharSequence textOf(BaseReaderPage page, SimpleContent<?> content) {
        if (page.text != null && !page.text.isEmpty()) return page.text;
        if (content != null && content.getContent() instanceof byte[]) return new String((byte[]) content.getContent(), StandardCharsets.UTF_8);
        if (content != null && content.getContent() != null) return content.getContent().toString();
        return page.getDisplayName();
    }
}
