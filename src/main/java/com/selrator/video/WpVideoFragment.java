/*
 * A fragment that carries a video URL, title, subtitle URL and start position in its arguments and
 * inflates the video layout. It keeps a reference to the layout's container once the view exists.
 * Instances are created through newInstance so the arguments survive recreation.
 */
package com.selrator.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.spreedinc.providers.talrotia.ladailynews.R;

public class WpVideoFragment extends Fragment {

    private static final String ARG_VIDEO_URL = "ARG_VIDEO_URL";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_SUBTITLE = "ARG_SUBTITLE";
    private static final String ARG_PLAYED_TIME = "ARG_PLAYED_TIME";

    public ViewGroup layoutContainer;

    /**
     * The start position is stored under ARG_PLAYED_TIME.
     */
    public static WpVideoFragment newInstance(int startPosition, String url, String title, String subtitleUrl) {
        WpVideoFragment fragment = new WpVideoFragment();

        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, url);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUBTITLE, subtitleUrl);
        args.putInt(ARG_PLAYED_TIME, startPosition);

        // Values held in arguments are restored by the framework when the fragment is recreated,
        // unlike constructor parameters.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; otherwise getArguments returns null and this call
        // throws.
        getArguments().getString(ARG_VIDEO_URL);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        getActivity();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // layoutContainer stays null until the view has been created and is set again for each new
        // view.
        layoutContainer =  view.findViewById(R.id.video_layout_container);
    }
}
