/*
 * Picks the screen content from the launching intent. EXTRA_MODE 1 builds a GalleryFragment from
 * the gallery URL and the selected-image URL. Mode 2 builds a PhotoFragment from an image URL and
 * a caption. Any other value, including the default of -1 when the extra is missing, finishes the
 * activity. The chosen fragment replaces whatever is in R.id.root, which exists because the base
 * class's onCreate sets the content view before calling setupContent.
 */
package com.selrator;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.photos.GalleryFragment;
import com.evrerel.flagship.features.photos.PhotoFragment;

/**
 * A single screen showing a gallery or a photo
 */
public class GalleryActivity extends GalleryBaseActivity {

    @Override
    public final void setupContent(Bundle savedInstanceState) {
        // Content is built only on first creation; after recreation the fragment manager has
        // already restored the earlier fragment, so nothing is rebuilt here.
        if (savedInstanceState == null) {
            Fragment contentFragment = null;
            int mode = getIntent().getIntExtra("EXTRA_MODE", -1);
            switch (mode) {
                case 1:
                    String galleryUrl = getIntent().getStringExtra("EXTRA_URL");
                    String selectedUrl = getIntent().getStringExtra("EXTRA_SELECTED_URL");

                    contentFragment = new GalleryFragment();
                    Bundle galleryArgs = new Bundle();
                    galleryArgs.putString("GalleryFragment.galleryUrl", galleryUrl);
                    galleryArgs.putString("GalleryFragment.selectedImageUrlParam", selectedUrl);
                    contentFragment.setArguments(galleryArgs);
                    break;

                case 2:
                    String imgUrl = getIntent().getStringExtra("EXTRA_URL");
                    String imgCaption = getIntent().getStringExtra("EXTRA_CAPTION");
                    // The caption line count comes from an integer resource, so it can vary by
                    // device configuration.
                    int captionLines = getResources().getInteger(R.integer.gallery_caption_visible_lines);

                    contentFragment = new PhotoFragment();
                    Bundle photoArgs = new Bundle();
                    photoArgs.putString("EXTRA_IMAGE_URL", imgUrl);
                    photoArgs.putString("EXTRA_IMAGE_CAPTION", imgCaption);
                    contentFragment.setArguments(photoArgs);
                    // The line count is set on the class itself, not in this fragment's arguments,
                    // so the value is shared by all PhotoFragment instances.
                    PhotoFragment.captionVisibleLines = captionLines;
                    break;
            }

            // An unknown mode leaves nothing to show, so the activity closes instead of showing an
            // empty container.
            if (contentFragment == null) {
                finish();
                return;
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction contentTransaction = fm.beginTransaction();
            contentTransaction.replace(R.id.root, contentFragment, null);
            // commitAllowingStateLoss lets the replacement run even after the state was saved, at
            // the price that it may not survive a later restore.
            contentTransaction.commitAllowingStateLoss();
        }
    }
}
