/*
 * Stores the selected page in currentPosition and writes a 1-based counter into dotsView. With no
 * adapter or no pages the counter text is cleared.
 */
package com.evrerel.flagship.features.photos;

/** The gallery screen's pager of photos; it counts the photo shown ("2 / 9") under the pager. */
public class GalleryFragment extends GalleryBaseFragment {

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        int count = adapter == null ? 0 : adapter.getCount();
        if (dotsView != null) {
            dotsView.setText(count > 0 ? (position + 1) + " / " + count : null);
        }
    }
}
