// Stand-in for com.sollario.reader_sdk.widget.PSBaseImageView of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view that carries the object it shows (a page, an edition). */
public class PSBaseImageView extends AppCompatImageView {
    private Object object;

    public PSBaseImageView(Context context) {
        super(context);
    }

    public PSBaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
}
