// Stand-in for the maker's Volley fork (com.washingtonpost.android.volley.toolbox.BasicNetwork): the
// real com.android.volley.toolbox.BasicNetwork.
package com.washingtonpost.android.volley.toolbox;

import com.android.volley.toolbox.BaseHttpStack;

/** Network that performs requests over the given HTTP stack. */
public class BasicNetwork extends com.android.volley.toolbox.BasicNetwork {

    public BasicNetwork(BaseHttpStack httpStack) {
        super(httpStack);
    }
}
