/*
 * Builds one gallery page from the native_gallery_item layout. It sets up the caption from the
 * arguments, then loads EXTRA_IMAGE_URL through the activity's image loader. The progress view
 * gives way either to the image or to an error curtain. The request is kept in imageContainer so
 * onDestroyView can cancel it.
 */
package com.evrerel.flagship.features.photos;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.android.commons.util.ReachabilityUtil;
import com.evrerel.view.TouchImageView;
import com.washingtonpost.android.volley.VolleyError;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider;

/**
 * One photo full screen (EXTRA_IMAGE_URL), zoomable, with its caption (EXTRA_IMAGE_CAPTION) shown
 * on at most captionVisibleLines lines; a tap on the photo shows or hides the caption.
 */
public class PhotoFragment extends Fragment {
    public static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
    public static final String EXTRA_IMAGE_CAPTION = "EXTRA_IMAGE_CAPTION";

    /** Lines of caption shown; every photo screen shares it. */
    public static int captionVisibleLines = 3;

    /**
     * The pending or finished image request. It stays null when no request was made.
     */
    private AnimatedImageLoader.AnimatedImageContainer imageContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.native_gallery_item, container, false);
        final TouchImageView image = view.findViewById(R.id.gallery_item_image);
        final View progress = view.findViewById(R.id.image_progress);
        final View errorCurtain = view.findViewById(R.id.native_gallery_item_error_curtain);
        final TextView errorMessage = view.findViewById(R.id.loading_failed_curtain_message);
        final View textContainer = view.findViewById(R.id.gallery_item_text);
        TextView caption = view.findViewById(R.id.gallery_item_caption);
        // The headline view of the shared layout is always hidden on this page.
        view.findViewById(R.id.gallery_item_headline).setVisibility(View.GONE);

        String text = getArguments() == null ? null : getArguments().getString(EXTRA_IMAGE_CAPTION);
        caption.setText(text);
        caption.setMaxLines(captionVisibleLines);
        // The caption box is hidden when the caption is null or empty.
        textContainer.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        image.setOnClickListener(v -> {
            // Toggles only when there is caption text, so a tap never reveals an empty box.
            if (!TextUtils.isEmpty(caption.getText())) {
                textContainer.setVisibility(textContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        String url = getArguments() == null ? null : getArguments().getString(EXTRA_IMAGE_URL);
        // Hidden until a Bitmap arrives. Until then only the progress view shows.
        image.setVisibility(View.GONE);
        // Without a URL, or when the activity does not implement ImageLoaderProvider, no request
        // is made and the general unavailable message shows.
        if (url == null || !(getActivity() instanceof ImageLoaderProvider)) {
            progress.setVisibility(View.GONE);
            errorCurtain.setVisibility(View.VISIBLE);
            errorMessage.setText(R.string.gallery_feature_is_unavailable_msg);
            return view;
        }
        // Requested at high priority. The returned container is kept so the request can be
        // cancelled later.
        imageContainer = ((ImageLoaderProvider) getActivity()).getImageLoader().get(url, new AnimatedImageLoader.AnimatedImageListener() {
            @Override
            public void onResponse(AnimatedImageLoader.AnimatedImageContainer response, boolean isImmediate) {
                // Only a Bitmap result is shown. Any other result, including null, leaves the
                // progress view in place.
                if (response.getResult() instanceof Bitmap) {
                    image.setImageBitmap((Bitmap) response.getResult());
                    image.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error can arrive after the fragment has left its activity, and then the
                // views are left alone.
                if (getActivity() == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
                errorCurtain.setVisibility(View.VISIBLE);
                // The message depends on the network state at the moment of failure: the general
                // message when connected, the no-connection message otherwise.
                errorMessage.setText(ReachabilityUtil.isNetworkAvailable(getActivity())
                        ? R.string.gallery_feature_is_unavailable_msg : R.string.gallery_feature_is_unavailable_no_connection_msg);
            }
        }, 0, 0, com.android.volley.Request.Priority.HIGH);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops any later callback from touching views that are being destroyed.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
        }
    }
}
