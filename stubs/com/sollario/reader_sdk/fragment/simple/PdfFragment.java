// Stand-in for com.sollario.reader_sdk.fragment.simple.PdfFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.simple;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.fragment.BaseFragment;

/**
 * Shows a document given by the "arg_uri" argument. There is no PDF renderer: the view names the
 * document.
 */
public class PdfFragment extends BaseFragment {
    /**
     * setupArguments stores the URI argument; setupViews later shows it only if the root is a
     * TextView.
     */
    public static final String ARG_URI = "arg_uri";
    private String uri;

    @Override
    public int getLayout() {
        return R.layout.view_simple_text;
    }

    @Override
    public void setupArguments(Bundle args) {
        super.setupArguments(args);
        uri = args.getString(ARG_URI);
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);
        if (rootView instanceof TextView) ((TextView) rootView).setText(uri);
    }
}
