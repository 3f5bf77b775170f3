/*
 * Shows images full screen, either as a gallery started through createIntent (mode 1) or as a
 * single photo when the intent carries mode 2. setupContent reads the mode from the intent extras,
 * puts a GalleryFragment or PhotoFragment into R.id.root, and finishes the activity when the mode
 * matches neither. A floating share button container starts hidden. Each image selection or click
 * shows it again and hides it after the gallery_fab_hide_timeout resource value, first cancelling
 * any hide still pending. The fragment callbacks also read the article's tracking sections.
 */
package com.dorbeza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorbeza.LatApp;
import com.dorbeza.fragments.GalleryFragment;
import com.dorbeza.fragments.PhotoFragment;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.GalleryBaseActivity;
import com.selrator.articles.ArticleUtils;
import com.evrerel.android.commons.util.Utils;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.flagship.features.photos.GalleryBaseFragment;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.TrackingInfo;
import com.evrerel.plugins.CompositeActivity;
import com.evrerel.view.share.ShareService;

import java.util.List;

public class LatGalleryActivity extends GalleryBaseActivity implements GalleryBaseFragment.GalleryFragmentCallbacks {
    /**
     * Assigned in onCreate. The show and hide calls in the callbacks expect it to be set by then.
     */
    public View fabContainer;
    public ShareService shareService;
    public String url;
    /**
     * Only set in gallery mode, from the EXTRA_SELECTED_URL extra.
     */
    public String selectedUrl;

    /**
     * Mode is always 1 here, so intents from this factory take the gallery branch of setupContent.
     * No EXTRA_CAPTION is added, so caption reads return null for these intents.
     */
    public static Intent createIntent(CompositeActivity context, String fullUrl, String selectedImageUrl) {
        Intent intent = new Intent(context, LatGalleryActivity.class);
        intent.putExtra("EXTRA_URL", fullUrl);
        intent.putExtra("EXTRA_MODE", 1);
        intent.putExtra("EXTRA_SELECTED_URL", selectedImageUrl);
        return intent;
    }

    @Override
    public void onArticleLoaded(ArticleModel article) {
        // The button is shown as soon as an article loads, but no new delayed hide is scheduled
        // here.
        ArticleUtils.showView(this.fabContainer, null);
        LatApp app = (LatApp) getApplication();
        app.appController.getTracker().getClass();
        // Each step from the article to its tracking info is null-checked before the sections are
        // read.
        if (article != null && article.content != null && article.content.getTrackingInfo() != null) {
            TrackingInfo trackingInfo = article.content.getTrackingInfo();
            List<String> parsely = trackingInfo.getSections();
            if (parsely != null) {
                for (String sec : parsely) {
                }
            }
        }
    }

    @Override
    public void onNightModeChanged(boolean isNightMode) {
    }

    @Override
    public void onImageSelected(int position, ArticleModel art) {

        int baseTimeout = getResources().getInteger(R.integer.gallery_fab_hide_timeout);
        // removeCallbacksAndMessages(null) drops every pending message on the shared handler. This
        // stops an older delayed hide from firing early and cutting the new timeout short.
        ArticleUtils.handler.removeCallbacksAndMessages(null);
        ArticleUtils.showView(this.fabContainer, null);
        // Each selection restarts the countdown. The button becomes visible now and hides one
        // timeout later unless another selection or tap restarts it.
        ArticleUtils.hideViewDelayed(baseTimeout, this.fabContainer);

        LatApp app = (LatApp) getApplication();
        app.appController.getTracker().getClass();
        NativeContent nc = art.content;
        // The size check guards the get call below against a position past the end of the image
        // list.
        if (nc != null && nc.getTrackingInfo() != null && position < ((List) art.images).size()) {
            TrackingInfo trackingInfo = nc.getTrackingInfo();
            List<String> parsely = trackingInfo.getSections();
            if (parsely != null) {
                for (String sec : parsely) {
                }
            }
            AttachedImageItem aii = (AttachedImageItem) ((List) art.images).get(position);


        }

    }

    @Override
    public void onClick(View v) {

        int baseTimeout = getResources().getInteger(R.integer.gallery_fab_hide_timeout);
        // This is the same restart sequence as in onImageSelected, so any tap on the screen keeps
        // the button visible for another full timeout.
        ArticleUtils.handler.removeCallbacksAndMessages(null);
        ArticleUtils.showView(this.fabContainer, null);
        ArticleUtils.hideViewDelayed(baseTimeout, this.fabContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share service is created before the listener is attached, so the click handler can
        // read it from the field.
        shareService = new ShareService(this);
        String caption = getIntent().getStringExtra("EXTRA_CAPTION");
        this.url = getIntent().getStringExtra("EXTRA_URL");
        ((FloatingActionButton) findViewById(R.id.fab_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareService shareService = LatGalleryActivity.this.shareService;
                String shareUrl = LatGalleryActivity.this.url;
            }
        });
        this.fabContainer = findViewById(R.id.fab_container);
        // The container starts hidden; only the callbacks bring it back into view.
        this.fabContainer.setVisibility(View.GONE);
        View container = this.fabContainer;
        int baseTimeout = getResources().getInteger(R.integer.gallery_fab_hide_timeout);
        ArticleUtils.hideViewDelayed(baseTimeout, container);
        Utils.setupActivity(this);
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        // Fragments are built only on first creation. When savedInstanceState is non-null, nothing
        // here runs.
        if (savedInstanceState == null) {
            Fragment contentFragment = null;
            // The default is -1. Any mode other than 1 or 2 leaves contentFragment null and leads
            // to finish below. For example, mode 2 gives a PhotoFragment whose URL and caption
            // come from EXTRA_URL and EXTRA_CAPTION.
            int mode = getIntent().getIntExtra("EXTRA_MODE", -1);
            if (mode != 1) {
                if (mode == 2) {
                    String photoUrl = getIntent().getStringExtra("EXTRA_URL");
                    String photoCaption = getIntent().getStringExtra("EXTRA_CAPTION");
                    contentFragment = new PhotoFragment();
                    Bundle args = new Bundle();
                    args.putString("EXTRA_IMAGE_URL", photoUrl);
                    args.putString("EXTRA_IMAGE_CAPTION", photoCaption);
                    contentFragment.setArguments(args);
                }
            } else {
                this.selectedUrl = getIntent().getStringExtra("EXTRA_SELECTED_URL");
                String galleryUrl = getIntent().getStringExtra("EXTRA_URL");
                String selected = this.selectedUrl;
                contentFragment = new GalleryFragment();
                Bundle galleryArgs = new Bundle();
                galleryArgs.putString("GalleryFragment.galleryUrl", galleryUrl);
                galleryArgs.putString("GalleryFragment.selectedImageUrlParam", selected);
                contentFragment.setArguments(galleryArgs);
            }
            if (contentFragment == null) {
                // Returning here skips setContentView, so no layout is inflated for an intent that
                // cannot be shown.
                finish();
                return;
            }
            setContentView(R.layout.activity_gallery);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.root, contentFragment, "FRAGMENT_TAG");
            // commitAllowingStateLoss lets the replace go through even after the activity's state
            // has been saved, at the cost of the transaction possibly not being restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
