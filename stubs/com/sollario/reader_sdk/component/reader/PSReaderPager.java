// Stand-in for com.sollario.reader_sdk.component.reader.PSReaderPager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.reader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The reader's pager: one page group per position. */
public class PSReaderPager extends ViewPager {
    public PSReaderPager(Context context) {
        super(context);
    }

    public PSReaderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
