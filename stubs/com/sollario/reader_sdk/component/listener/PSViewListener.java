// Stand-in for com.sollario.reader_sdk.component.listener.PSViewListener of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.widget.PSBaseImageView;

/** Listeners of the reader's views. */
public interface PSViewListener {
    /** Told when an image of the page browser is tapped. */
    interface OnImageClickListener {
        void onImageClick(PSBaseImageView imageView);
    }
}
