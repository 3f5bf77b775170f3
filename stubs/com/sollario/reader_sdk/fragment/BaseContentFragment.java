// Stand-in for com.sollario.reader_sdk.fragment.BaseContentFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment;

import com.sollario.reader_sdk.component.object.content.IContent;

/**
 * A content fragment whose content may need decrypting before it is shown: loadContent runs
 * decrypt() and then loadCompleted() when that succeeds.
 */
public abstract class BaseContentFragment<T extends IContent> extends ActionContentFragment<T> {

    /** Makes the content readable; true when it can be shown. Plain content needs nothing. */
    public boolean decrypt() {
        return true;
    }

    @Override
    public void loadContent() {
        if (mContent != null && decrypt()) loadCompleted();
    }
}
