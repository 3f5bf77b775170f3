/*
 * Binds a list of special-section items to a RecyclerView and mixes ad rows in among the content
 * cards. Each row position becomes an item index by subtracting getHeaderCount, which counts the
 * ad rows before that position. Those ad rows sit where isSpecialPosition says: an optional top
 * banner at row 0, then rows HEADER_INTERVAL and HEADER_INTERVAL+6, then every tenth row after
 * that. getItemViewType picks one of four row kinds, onCreateViewHolder inflates the matching
 * layout and onBindViewHolder fills it. onViewRecycled empties ad containers and resets list rows.
 * The static fragment supplies resources, activity and context to every instance and must be set
 * before any binding.
 */
package com.dorbeza.specialsection;

import util.StringUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.config.AppConfig;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dorbeza.LatApp;
import com.dorbeza.ads.A9AdUtil;
import com.dorbeza.customviews.AdMobDFP;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.android.commons.util.ReachabilityUtil;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

import java.util.ArrayList;

public class SpecialSectionContentItemAdapter
        extends RecyclerView.Adapter<SpecialSectionContentItemAdapter.ViewHolder> {
    /**
     * Row of the first in-list ad when showHeader is on. The second ad sits six rows later and the
     * rest every ten rows after that, in both isSpecialPosition and getHeaderCount.
     */
    public static int HEADER_INTERVAL = 6;
    /**
     * Raw list that binding reads as SpecialSectionItem elements. A row position maps onto it
     * after subtracting the ad rows counted by getHeaderCount.
     */
    public ArrayList SpecialSectionItems;
    public Typeface titleTypeface;
    public Typeface rankTypeface;
    public SharedPreferences prefs;
    public FrontPageItem frontPage;
    /**
     * Turns all ad rows on or off. When false, row positions equal item indexes and getItemCount
     * is just the list size.
     */
    public boolean showHeader;
    /**
     * Value 1 selects banner ad rows (type 3) and, in portrait, a top banner at row 0. Any other
     * value selects medium-rectangle rows (type 2) and no top row.
     */
    public int headerMode;
    /**
     * Cached window width in pixels for list-type image URLs. It stays 0 until binding first reads
     * it lazily, so later binds reuse the first positive width.
     */
    public int decorWidth;

    /**
     * Shared by every adapter instance. Binding, isSpecialPosition and getHeaderCount all
     * dereference it, so it must be assigned before the list is shown.
     */
    public static SpecialSectionListFragment fragment;
    /**
     * Index into the special_section_sort_options string array, shown on the top banner's sort
     * button. It must stay within that array's bounds.
     */
    public static int sortOption = 0;

    /**
     * Remembers the view type the holder was created for, so binding and recycling can switch on
     * it and cast to the matching subclass.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final int viewType;
        public ViewHolder(int viewType, View itemView) {
            super(itemView);
            this.viewType = viewType;
        }
    }

    public class ViewHolder_Content extends ViewHolder {
        public static final int listType = 0;
        public final RoundNetworkImageView image;
        public final TextView rank;
        public final TextView title;
        public final TextView address;
        public final TextView distance;
        public final ImageView saveButton;
        public final View mainArea;
        public final CardView card;
        public final View imageContainer;

        /**
         * Type 0 inflates the list stub and any other type the fav stub, both inside the shared
         * card layout. The views are looked up afterwards, so any view the chosen stub lacks is
         * null.
         */
        public ViewHolder_Content(View itemView, final int viewType) {
            super(viewType, itemView);
            ViewStub stub = (ViewStub) itemView.findViewById(viewType == listType ?
                    R.id.list_story_stub : R.id.fav_story_stub);
            stub.inflate();
            title = (TextView) itemView.findViewById(R.id.cell_title);
            distance = (TextView) itemView.findViewById(R.id.cell_distance);
            image = (RoundNetworkImageView) itemView.findViewById(R.id.cell_main_image);
            imageContainer = itemView.findViewById(R.id.cell_main_image_container);
            mainArea = itemView.findViewById(R.id.cell_main_area);
            card = itemView.findViewById(R.id.card_view);
            rank = (TextView) itemView.findViewById(R.id.special_section_list_rank);
            address = (TextView) itemView.findViewById(R.id.cell_address);
            saveButton = (ImageView) itemView.findViewById(R.id.cell_button_save);

            // The whole row gets a click listener only when the inflated stub contains a main
            // area.
            if (mainArea != null) {
                itemView.setOnClickListener(new ListItemClickListener(this));
            }
        }
    }

    public class ViewHolder_GoogleAdBanner extends ViewHolder {
        public TextView title;
        public View sortButton;
        public ViewGroup bannerContainer;
        public TextView sortText;

        /**
         * Fields stay null until onCreateViewHolder looks them up in the banner layout.
         */
        public ViewHolder_GoogleAdBanner(int viewType, View itemView) {
            super(viewType, itemView);
        }
    }

    public static class Cancellable {
        public Cancellable() {
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Type 2 gets the medium-rectangle ad layout and type 3 the banner layout with a title and
        // sort button. Every other type gets a content card whose stub depends on the type.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_section_ad_google, parent, false);
            ViewHolder_GoogleAd vh = new ViewHolder_GoogleAd(viewType, view);
            vh.adContainer = (ViewGroup) view.findViewById(R.id.dfp_ad_container);
            vh.title = (TextView) view.findViewById(R.id.card_title);
            return vh;
        } else {
            if (viewType == 3) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_section_ad_google_banner, parent, false);
                ViewHolder_GoogleAdBanner vh = new ViewHolder_GoogleAdBanner(viewType, view);
                vh.bannerContainer = (ViewGroup) view.findViewById(R.id.dfp_banner_container);
                vh.title = view.findViewById(R.id.card_title);
                vh.sortButton = view.findViewById(R.id.btn_special_section_sort);
                vh.sortText = view.findViewById(R.id.btn_special_section_sort_text);
                return vh;
            } else {
                return new ViewHolder_Content(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.special_section_article_card, parent, false), viewType);
            }
        }
    }

    public class ViewHolder_GoogleAd extends ViewHolder {
        public ViewGroup adContainer;
        public TextView title;

        /**
         * Its container and title are looked up by onCreateViewHolder, not here.
         */
        public ViewHolder_GoogleAd(int viewType, View itemView) {
            super(viewType, itemView);
        }
    }

    @Override
    public final void onBindViewHolder(final ViewHolder holder, final int position) {
        // Unchecked view of the raw list as SpecialSectionItem elements.
        final ArrayList<SpecialSectionItem> items = SpecialSectionItems;

        final int viewType = holder.viewType;

        Typeface titleFont = titleTypeface;

        if (position < 0) { // Ignore invalid
            return;
        }

        switch (viewType) {
            case 3:
                ViewHolder_GoogleAdBanner gvh2 = (ViewHolder_GoogleAdBanner) holder;
                final TextView title2 = gvh2.title;
                final View sortButton = gvh2.sortButton;

                // Row 0 is a banner row only as the top banner in headerMode 1 portrait. It shows
                // the title and a sort control labelled with the current sortOption, and it loads
                // no ad. Other banner rows hide those controls and request an ad into the
                // container.
                if (position == 0) {
                    title2.setVisibility(View.VISIBLE);
                    String[] options = fragment.getResources()
                            .getStringArray(R.array.special_section_sort_options);
                    gvh2.sortText.setText(options[sortOption]);

                    sortButton.setVisibility(View.VISIBLE);
                    sortButton.setOnClickListener(new SortButtonClickListener(this, gvh2));
                } else {
                    title2.setVisibility(View.GONE);
                    sortButton.setVisibility(View.GONE);
                    gvh2.bannerContainer.setVisibility(View.VISIBLE);
                    IMainApp app = (IMainApp) fragment.getActivity().getApplicationContext();
                    // The ad unit id comes from the application's config manager. The casts fail
                    // unless the application implements IMainApp and its manager is a
                    // DefaultConfigManager holding an AppConfig.
                    AppConfig cfg = (AppConfig) ((DefaultConfigManager) app.getConfigManager()).getAppConfig();
                    String adUnit = cfg.getAds().getAdUnitId();
                    // Requests a 320x50 A9 banner into the banner container, with the 320x50
                    // default drawable and the app config's A9 setting.
                    A9AdUtil.sendA9DtbAdRequest(fragment.getContext(), 320, 50,
                            "A9_SLOT_UUID", adUnit, null, "",
                            gvh2.bannerContainer, false, R.drawable.default_ad_320x50, false,
                            cfg.getA9Config().getSetting());

                }
                title2.setTypeface(titleFont, Typeface.BOLD);
                break;
            case 2:
                ViewHolder_GoogleAd gvh = (ViewHolder_GoogleAd) holder;
                TextView title = gvh.title;
                // Only a medium-rectangle row at position 0 shows its title; later ones hide it.
                if (position == 0) {
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }
                title.setTypeface(titleFont, Typeface.BOLD);

                final String adZone = fragment.getString(R.string.special_section_ad_zone);

                // No ad is requested when the fragment has no activity, the network is unavailable
                // or the app reports ad-free. The row then keeps just its title state.
                if (fragment.getActivity() == null || !ReachabilityUtil.isNetworkAvailable(fragment.getActivity()) ||
                        ((LatApp) fragment.getContext().getApplicationContext()).isAdFree()) {
                    break;
                }
                FragmentActivity activity = fragment.getActivity();
                View adHolder = gvh.adContainer;
                ListAdResponseCallbacks adListener = new ListAdResponseCallbacks();
                // A VerifyError raised while creating or loading the ad is swallowed and leaves
                // the row without an ad. Other throwables propagate.
                try {
                    PublisherAdView adView = AdMobDFP.Ad.INSTANCE.createAdView(
                            activity,
                            AdSize.MEDIUM_RECTANGLE, adZone, true,
                            adListener);
                    ViewGroup adContainer = (ViewGroup) adHolder.findViewById(R.id.dfp_ad_container);
                    // Nothing is added if the container lookup or ad creation returns null.
                    if (adContainer != null && adView != null) {
                        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
                        progressBar.setIndeterminate(true);
                        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        progressBar.setLayoutParams(progressParams);
                        // The progress bar and placeholder are stored on the ad view under the
                        // progress and ad_placeholder tag ids, so they can be reached from the ad
                        // view alone.
                        adView.setTag(R.id.progress, progressBar);
                        View placeholder = (RelativeLayout) ((LayoutInflater) activity
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.ad_placeholder, null);
                        // The placeholder spans the full width and takes the cube-ad minimum
                        // height from resources.
                        RelativeLayout.LayoutParams placeholderParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                (int) activity.getResources().getDimension(R.dimen.section_front_cube_ad_min_height));
                        placeholder.setLayoutParams(placeholderParams);
                        adView.setTag(R.id.ad_placeholder, placeholder);
                        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        adView.setLayoutParams(progressParams);
                        // Views are added on every bind, which relies on onViewRecycled emptying
                        // the container first. RelativeLayout draws later children on top, so the
                        // placeholder, added last, covers the progress bar and the ad view.
                        adContainer.addView(progressBar, progressParams);
                        adContainer.addView(adView, adParams);
                        adContainer.addView(placeholder, placeholderParams);
                        adContainer.setVisibility(View.VISIBLE);
                        // The ad request carries the advertising id and the limit-ad-tracking flag
                        // from AdMobDFP.advertisingInfo as custom targeting values.
                        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder()
                                .addCustomTargeting("dc_rdid", AdMobDFP.advertisingInfo.advertisingId)
                                .addCustomTargeting("dc_lat", String.valueOf(AdMobDFP.advertisingInfo.limitAdTracking));
                        adView.loadAd(builder.build());
                    }
                } catch (VerifyError e) {
                    e.toString();
                }
                break;
            case 1: case 0:
                ViewHolder_Content vh = (ViewHolder_Content) holder;
                TextView rank = vh.rank;
                RoundNetworkImageView image = vh.image;
                TextView text = vh.address;

                // Row position minus the ad rows before it gives the item index. For example, with
                // showHeader on and no top banner, row 7 has one ad before it and shows item 6.
                // Rows that map past the list end are left unbound, and getItemCount can produce
                // such rows.
                if (position - getHeaderCount(position) >= items.size()) {
                        break;
                    }

                final SpecialSectionItem SpecialSectionItem =
                        items.get(position - getHeaderCount(position));

                // The old image is cleared before the null-item check, so a recycled holder never
                // keeps the previous row's picture.
                image.setVisibility(View.VISIBLE);
                image.setImageDrawable(null);

                if (SpecialSectionItem == null) break;

                String imageUrl = SpecialSectionItem.imagePath;

                if (imageUrl != null) {
                    if (vh.imageContainer != null) {
                        vh.imageContainer.setVisibility(View.VISIBLE);
                    }

                    String url;
                    // List-type rows append the window width directly to imagePath; a width of
                    // 1080 appends "1080". Other rows replace a trailing "/digits/digitsxdigits"
                    // with the row image size twice. getDimension returns a float, so a 288 px
                    // size is written as "288.0". A path without that ending is used unchanged.
                    if (viewType == ViewHolder_Content.listType) {
                        if (decorWidth <= 0) {
                            // The decor view is read here, not earlier, because its width is 0
                            // until the window has been laid out.
                            decorWidth = fragment.getActivity().getWindow().getDecorView().getWidth();
                        }
                        url = StringUtils.newBuilder(imageUrl).append(decorWidth).toString();
                    } else {
                        url = imageUrl.replaceFirst("/[0-9]+/[0-9]+x[0-9]+$",
                                "/" + fragment.getResources().getDimension(R.dimen.article_row_image_size) +
                                        "/" + fragment.getResources().getDimension(R.dimen.article_row_image_size) + "/");
                    }
                    AnimatedImageLoader loader = ((LatApp) fragment.getActivity().getApplicationContext())
                            .appController.getImageLoader();
                    // Listener, URL and loader are all set on the view before loadImage(false)
                    // starts the request.
                    image.listener = new ListImageFadeInListener(image);
                    image.url = url;
                    image.imageLoader = loader;
                    image.loadImage(false);
                }

                String title1 = SpecialSectionItem.title;
                if (title1 != null) {
                    TextView textView = vh.title;
                    // Titles may contain HTML markup, which is rendered with legacy parsing; a
                    // null title leaves the view as it was.
                    textView.setText(Html.fromHtml(title1, Html.FROM_HTML_MODE_LEGACY));
                    textView.setVisibility(View.VISIBLE);
                    if (titleFont != null) {
                        textView.setTypeface(titleFont);
                    }
                }
                TextView distance = vh.distance;
                ImageView saveButton = vh.saveButton;

                rank.setText(String.valueOf(SpecialSectionItem.rank));
                if (rankTypeface != null) {
                    rank.setTypeface(rankTypeface);
                }

                // Distance is computed against the shared location manager's current location on
                // every bind. It is shown only while location is enabled, as miles from
                // metersToMiles plus a fixed suffix.
                Location current = SpecialSectionLocationManager.getInstance().currentLocation;
                double lat = SpecialSectionItem.latitude;
                double lon = SpecialSectionItem.longitude;
                Location restLocation = new Location("");
                restLocation.setLatitude(lat);
                restLocation.setLongitude(lon);

                String distanceText = UIUtilities.metersToMiles(restLocation.distanceTo(current)) + " Miles away";

                if (SpecialSectionLocationManager.getInstance().locationEnabled) {
                    distance.setText(distanceText);
                    distance.setVisibility(View.VISIBLE);
                } else {
                    distance.setVisibility(View.GONE);
                }

                // Writes one "$" per price level, then " | ", then the location. Price 3 with
                // location X gives "$$$ | X"; a price of 0 or less gives " | X".
                String priceLevel = "";
                int level = SpecialSectionItem.price;
                for (int i = 0; i < level; i++) {
                    priceLevel = StringUtils.concat(priceLevel, "$");
                }

                priceLevel = StringUtils.concat(priceLevel, " | ");

                text.setText(StringUtils.newBuilder(priceLevel)
                        .append(String.valueOf(SpecialSectionItem.location)).toString());
                // The save button carries its item under the special_section_item tag. The
                // touch-area runnable is posted to the parent's queue, so it runs after this bind
                // returns rather than during it.
                saveButton.setTag(R.id.special_section_item, items.get(position - getHeaderCount(position)));
                ((View) saveButton.getParent())
                        .post(new SaveButtonTouchAreaRunnable(saveButton, (View) saveButton.getParent()));
                saveButton.setVisibility(View.VISIBLE);

                // Favorites are matched by title. The button shows image level 1 when the saved
                // titles include this item's title, and 0 otherwise.
                SpecialSectionItem SpecialSectionItem1 = items.get(position - getHeaderCount(position));
                saveButton.setImageLevel(UIUtilities.updateFavorites(fragment.getActivity(), prefs, null, true)
                        .contains(SpecialSectionItem1.title) ? 1 : 0);
                final CardView card = vh.card;
                saveButton.setOnClickListener(new SaveItemClickListener(this, card));

                break;
        }
    }

    /**
     * Returns null for the top-banner row, whose index comes out as -1, and for rows past the list
     * end. Other ad rows are not detected here. With no top banner, ad row 6 has no ads before it,
     * so it returns item 6, the same item as row 7.
     */
    public final SpecialSectionItem getItem(int position) {
        final ArrayList<SpecialSectionItem> items = this.SpecialSectionItems;
        int headerCount = getHeaderCount(position);
        int adjacent = position - headerCount;

        if (adjacent == -1) {
            return null;
        }

        if (adjacent < items.size()) {
            return items.get(adjacent);
        }
        return null;
    }

    // Whether the row at this position shows an ad instead of an item.
    public final boolean isSpecialPosition(int position) {
        // Row 0 is special only as the top banner, which needs showHeader, an attached fragment,
        // portrait orientation and headerMode 1.
        if (position == 0 && showHeader && fragment.isAdded() &&
                fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && headerMode == 1) {
            return true;
        } else {
            // With HEADER_INTERVAL at 6, the in-list ad rows are 6, 12, 22, 32 and so on. There
            // are none when showHeader is false.
            int firstAdPos = HEADER_INTERVAL;
            int secondAdPos = firstAdPos + 6;

            if (showHeader) {
                if (position == firstAdPos || position == secondAdPos) {
                    return true;
                }

                if ((position - secondAdPos) % 10 == 0 && position - secondAdPos > 0) {
                    return true;
                }
            }
            return false;
        }
    }

    // Number of ad rows placed before the given position.
    public final int getHeaderCount(int position) {
        if (!showHeader) return 0;

        int firstAdPos = HEADER_INTERVAL;
        int secondAdPos = firstAdPos + 6;
        int firstNum = 0;
        int secondNum = 0;
        int totalNum;

        // Counts only ads strictly before the position: row 6 gives 0 and rows 7 to 12 give 1.
        // Beyond row 12, ceil((position-12)/10) more are added. For example, row 23 gives 1 +
        // ceil(1.1) = 3, for the ads at rows 6, 12 and 22.
        if (position > firstAdPos) {
            firstNum = 1;
            if (position > secondAdPos) {
                secondNum = (int) Math.ceil((float) (position - secondAdPos) / 10);
            }
        }
        totalNum = firstNum + secondNum;

        // In headerMode 1 portrait, the top banner counts for every position, including row 0
        // itself. That is why getItem and binding map row 0 to index -1.
        if (fragment.isAdded() && fragment.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT && headerMode == 1) {
            totalNum += 1;
        }

        if (totalNum < 0) {
            return 0;
        }

        return totalNum;
    }

    @Override
    public final int getItemCount() {
        // With ads on, the count is the items, plus the ads counted before row size, plus one
        // extra row. For example, 10 items without the top banner give 10 + 1 + 1 = 12 rows.
        int size = SpecialSectionItems.size();
        if (showHeader) {
            return size + getHeaderCount(size) + 1;
        }
        return size;
    }

    @Override
    public final void onViewRecycled(ViewHolder holder) {
        // Ad containers are emptied because each bind adds a fresh set of views. Only type 0
        // content rows get their title and image reset here.
        switch (holder.viewType) {
            case 3:
                ViewHolder_GoogleAdBanner gvh2 = (ViewHolder_GoogleAdBanner) holder;
                if (gvh2.bannerContainer != null) {
                    gvh2.bannerContainer.removeAllViews();
                }
                break;
            case 2:
                ViewHolder_GoogleAd gvh = (ViewHolder_GoogleAd) holder;
                if (gvh.adContainer != null) {
                    gvh.adContainer.removeAllViews();
                }
                break;
            case 0:
                ViewHolder_Content vh = (ViewHolder_Content) holder;
                RoundNetworkImageView image = vh.image;
                TextView title = vh.title;

                if (title != null) {
                    title.setText("");
                }

                if (image != null) {
                    image.setImageBitmap(null);
                    image.setVisibility(View.GONE);
                    if (vh.imageContainer != null) {
                        vh.imageContainer.setVisibility(View.GONE);
                    }
                }
                break;
        }

        super.onViewRecycled(holder);
    }

    @Override
    public final void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Scans every row and returns the first whose item has the same rank, so rank serves as the
     * match key. Any exception, including one from a null argument, is swallowed and the scan goes
     * on. It ends in NO_POSITION when nothing matches.
     */
    public final int findPosition(SpecialSectionItem SpecialSectionItem) {
        for (int i = 0; i < getItemCount(); i++) {
            try {
                if (getItem(i) != null && getItem(i).rank == SpecialSectionItem.rank) {
                    return i;
                }
            } catch (Exception ignore) {
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public final int getItemViewType(int position) {
        // Ad rows are type 3 in headerMode 1 and type 2 otherwise. Content rows are type 1 when
        // the front page id equals "1000004", and type 0 otherwise or when frontPage is null.
        if (isSpecialPosition(position)) {
            if (headerMode == 1) {
                return 3;
            }
            return 2;
        }
        String frontPageStr = frontPage != null ? frontPage.getId() : "";
        String favTag = String.valueOf(1000004);
        int viewType = frontPageStr.equals(favTag) ? 1:0;
        return viewType;
    }
}
