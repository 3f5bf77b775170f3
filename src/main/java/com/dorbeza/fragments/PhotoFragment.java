/*
 * Once super.onCreate has run, captionVisibleLines is set from the gallery_caption_visible_lines
 * integer resource, so each build's resources decide how many caption lines show.
 */
package com.dorbeza.fragments;

import android.os.Bundle;

import com.spreedinc.providers.talrotia.ladailynews.R;

/** The app's single-photo screen: its caption shows on the app's number of lines. */
public class PhotoFragment extends com.evrerel.flagship.features.photos.PhotoFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captionVisibleLines = getResources().getInteger(R.integer.gallery_caption_visible_lines);
    }
}
