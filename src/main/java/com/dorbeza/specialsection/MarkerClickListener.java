/*
 * Handles marker clicks on the special section map, sharing all of its state through
 * SpecialSectionMapFragment's static fields: selectedMarker, selectedItem, lastSelectedItem,
 * items, prefs, rootView, instance and googleMap. A click restores the previous pin's default
 * icon, finds the clicked item by the marker's title, marks the new pin as selected, saves the
 * title and asks the parent page's list to scroll to it. It then fills the overlay card from the
 * item and installs a map click listener that undoes the selection. The card work expects
 * rootView, a live instance and a SpecialSectionPageFragment parent.
 */
package com.dorbeza.specialsection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.config.AppConfig;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.snackbar.Snackbar;
import com.dorbeza.LatApp;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

import util.StringUtils;

import java.util.Set;

    /**
     * Click handler for map markers. It moves the selected pin, saves the choice and fills the
     * overlay card. It returns false, so the map's own click behaviour still runs after this code.
     */
    class MarkerClickListener implements GoogleMap.OnMarkerClickListener
    {
        /**
         *
         * @param marker
         * Called when given marker is clicked.
         */
        @Override
        public boolean onMarkerClick(Marker marker)
        {
            //reset the old selected to the default icon
            if(SpecialSectionMapFragment.selectedMarker != null && SpecialSectionMapFragment.selectedItem != null)
            {
                // If icon creation returns null because the fragment is detached, setIcon can
                // throw; catching the exception keeps the click handling going.
                try
                {
                    // The old icon is rebuilt from the rank of the previous selectedItem, so this
                    // has to run before selectedItem is replaced further down.
                    SpecialSectionMapFragment.selectedMarker
                            .setIcon(SpecialSectionMapFragment.createMarkerIcon(
                                    R.drawable.map_pin_default,
                                    String.valueOf(SpecialSectionMapFragment.selectedItem.rank)
                            ));
                }
                catch (IllegalArgumentException e)
                {
                }
            }

            // selectedMarker changes before the title lookup, so it moves even when no item
            // matches. selectedItem then becomes null, and the next click skips resetting this
            // marker's icon.
            SpecialSectionMapFragment.selectedMarker = marker;

            String title = null;
            title = SpecialSectionMapFragment.selectedMarker.getTitle();

            SpecialSectionItem item = null;
            // Markers keep only a title, so the item is found by the first title match in the
            // current items list.
            for(Object object : SpecialSectionMapFragment.items)
            {
                SpecialSectionItem it = (SpecialSectionItem) object;
                if(it.title.equals(title))
                {
                    item = it;
                    break;
                }
            }

            SpecialSectionMapFragment.selectedItem = item;
            // If no item matches the title, nothing past this point runs, and the card and prefs
            // stay as they were.
            if (SpecialSectionMapFragment.selectedItem != null)
            {
                try
                {
                    // The selected pin uses the selected drawable with the same rank label as the
                    // default pin; for example, rank 3 shows "3" in both states.
                    SpecialSectionMapFragment.selectedMarker
                            .setIcon(SpecialSectionMapFragment.createMarkerIcon(
                                    R.drawable.map_pin_selected_state,
                                    String.valueOf(SpecialSectionMapFragment.selectedItem.rank)
                            ));
                }
                catch (IllegalArgumentException e)
                {
                }

                // entry is final so the anonymous directions listener can capture it, and it stays
                // fixed to this click's item even after selectedItem changes.
                final SpecialSectionItem entry         = SpecialSectionMapFragment.selectedItem;
                     // lastSelectedItem outlives the map click below, which clears only
                     // selectedMarker and selectedItem.
                     SpecialSectionMapFragment.lastSelectedItem
                                                = SpecialSectionMapFragment.selectedItem;

            // The clicked title is saved so the selection can be restored later; the map click
            // listener clears it.
            SpecialSectionMapFragment.prefs.edit()
                    .putString(
                            "prefs_special_section_clicked_item",
                            SpecialSectionMapFragment.selectedItem.title
                    )
                    .apply();
            ((SpecialSectionPageFragment) SpecialSectionMapFragment.instance.getParentFragment()).listFragment.scrollToClickedItem();
            // The card becomes visible before its views are filled in, but all of this runs within
            // one click on the UI thread, so the card is drawn only after it is complete.
            SpecialSectionMapFragment.rootView.findViewById(R.id.map_overlay_card).setVisibility(View.VISIBLE);



            //dismiss on map click
            SpecialSectionMapFragment.googleMap.setOnMapClickListener
            (
                    new GoogleMap.OnMapClickListener()
                    {
                        // Each marker click installs a new listener in place of the previous one;
                        // the listener reads only the static fields, so it always acts on the
                        // current selection.
                        @Override
                        public void onMapClick(LatLng latLng)
                        {
                            // The default icon needs both the marker and the rank of the selected
                            // item; when either is null, the click only hides the card.
                            if
                            (
                                    SpecialSectionMapFragment.selectedMarker != null &&
                                            SpecialSectionMapFragment.selectedItem != null)
                            {
                                try
                                {
                                    SpecialSectionMapFragment.selectedMarker.setIcon
                                    (
                                            SpecialSectionMapFragment.createMarkerIcon
                                            (
                                                    R.drawable.map_pin_default,
                                                    String.valueOf(SpecialSectionMapFragment.selectedItem.rank)
                                            )
                                    );
                                }
                                catch (IllegalArgumentException e)
                                {
                                }

                                // Clearing both fields makes the next marker click skip the icon
                                // reset, because there is then no previous pin to restore.
                                SpecialSectionMapFragment.selectedMarker = null;
                                SpecialSectionMapFragment.selectedItem   = null;

                                //clear the saved values
                                final SharedPreferences.Editor editor = SpecialSectionMapFragment.prefs.edit();
                                // Putting null for a key in a SharedPreferences editor removes
                                // that key, so both the saved panel and the clicked item are
                                // erased when apply runs.
                                editor.putString("prefs_special_section_last_panel", null);
                                editor.putString("prefs_special_section_clicked_item", null);
                                editor.apply();
                            }

                            // The card is hidden on every map click, even when nothing was
                            // selected.
                            SpecialSectionMapFragment.rootView.findViewById(R.id.map_overlay_card).setVisibility(View.GONE);
                        }
                    }
            );

            View cardViewHolder = SpecialSectionMapFragment.rootView.findViewById(R.id.card_view_flag);
            View cardView       = null;

            // Some layouts have no card_view_flag holder; when it exists, the holder becomes the
            // card's click target and card_view gets a separate handler.
            if(cardViewHolder == null)
                cardView = SpecialSectionMapFragment.rootView.findViewById(R.id.card_view);
            else
            {
                SpecialSectionMapFragment.rootView.findViewById
                (
                        R.id.card_view
                )
                        .setOnClickListener(new SelectedItemCardClickListener() );

                cardView = cardViewHolder;
            }


            // cardView is the card_view_flag holder when it exists and card_view otherwise. Each
            // marker click replaces its listener with one bound to the new entry.
            cardView.setOnClickListener(new MapCardClickListener(entry) );


            // The title and rank typefaces are applied only when they have been set; otherwise the
            // layout's own typeface stays.
            TextView title1 = (TextView)SpecialSectionMapFragment.rootView.findViewById(R.id.cell_title);

            if(SpecialSectionMapFragment.titleTypeface != null)
                title1.setTypeface(SpecialSectionMapFragment.titleTypeface);

            title1.setText(entry.title);

            TextView badge = (TextView)SpecialSectionMapFragment.rootView.findViewById(R.id.special_section_list_rank);

            if(SpecialSectionMapFragment.pinTypeface != null)
                badge.setTypeface(SpecialSectionMapFragment.pinTypeface);

            // The rank is shown as its plain decimal string; for example, 7 becomes "7".
            badge.setText(String.valueOf(entry.rank));

            // cell_distance shows how far the entry is from the location manager's current
            // location.
            TextView miles = (TextView)SpecialSectionMapFragment.rootView.findViewById(R.id.cell_distance);
            Location myLocation = SpecialSectionLocationManager.getInstance().currentLocation;
            // This Location exists only to hold the entry's coordinates, so distanceTo can measure
            // the meters to myLocation, which UIUtilities.metersToMiles then turns into miles.
            Location loc        = new Location("");
            loc.setLatitude(entry.latitude);
            loc.setLongitude(entry.longitude);

            // The distance is worked out even when no fix was obtained, but it is shown only when
            // the location manager reports success. The check on length always passes, because "
            // mi" is appended.
            String distance = UIUtilities.metersToMiles(loc.distanceTo(myLocation)) + " mi";

            if(distance.length() > 0 && SpecialSectionLocationManager.getInstance().locationEnabled)
            {
                miles.setVisibility(View.VISIBLE);
                miles.setText(distance);
            }
            else
                miles.setVisibility(View.GONE);

            // The directions button's listener is also replaced on each click, so it always
            // targets the entry that is shown now.
            SpecialSectionMapFragment.rootView.findViewById(R.id.directions_fab).setOnClickListener
            (
                    new View.OnClickListener()
                    {
                        public void onClick(View arg0)
                        {
                            // The navigation URI comes from a string resource formatted with the
                            // entry's location text, so an address with spaces goes through
                            // exactly as the format places it.
                            final String strUri =
                                    SpecialSectionMapFragment.instance.getString(
                                            R.string.special_section_nav_url,
                                            entry.location
                                            );

                            final Intent adv =
                                    new Intent(
                                            android.content.Intent.ACTION_VIEW,
                                            Uri.parse(strUri)
                                    );

                            // The ACTION_VIEW intent lets the system pick whichever app handles
                            // this URI.
                            SpecialSectionMapFragment.instance.startActivity(adv);

                        }
                    }
            );

            // The price, address, phone, website and hours views may be missing from some layouts,
            // hence each null check; a missing view is simply left alone.
            final TextView priceView = (TextView) SpecialSectionMapFragment.rootView.findViewById(R.id.cell_price);
            String price = "";
            // The price level becomes that many dollar signs, for example 3 gives "$$$". Zero or a
            // negative level hides the view.
            for (int i = 0; i < entry.price; i++)
            {
                price = StringUtils.concat(price, "$");
            }


            // price is non-empty exactly when entry.price is 1 or more.
            if (price.length() > 0 && priceView != null)
            {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(price);
            }
            else if (priceView != null)
                priceView.setVisibility(View.GONE);

            // The address, phone and website rows follow the same rule: the row is shown with the
            // text when it is non-null and non-empty, and hidden otherwise.
            final TextView address = (TextView) SpecialSectionMapFragment.rootView.findViewById(R.id.cell_address);
            String add             = entry.location;


            if(address != null)
            {
                if (add != null && add.length() > 0)
                {
                    address.setVisibility(View.VISIBLE);
                    address.setText(add);
                }
                else
                {
                    address.setVisibility(View.GONE);
                }
            }

            final TextView phone = (TextView) SpecialSectionMapFragment.rootView.findViewById(R.id.cell_phone_number);


            if(phone != null)
            {
                String p = entry.phone;
                if (p != null && p.length() > 0)
                {
                    phone.setVisibility(View.VISIBLE);
                    phone.setText(p);
                }
                else
                    phone.setVisibility(View.GONE);
            }

            final TextView website = (TextView) SpecialSectionMapFragment.rootView.findViewById(R.id.cell_website);

            if(website != null)
            {
                String w = entry.website;
                if (w != null && w.length() > 0)
                {
                    website.setVisibility(View.VISIBLE);
                    website.setText(w);
                } else
                    website.setVisibility(View.GONE);
            }

            final TextView hourText = (TextView) SpecialSectionMapFragment.rootView.findViewById(R.id.cell_hours_text);

            if(hourText != null)
            {
                View parentLayout = SpecialSectionMapFragment.rootView.findViewById(R.id.cell_hours);
                String s = entry.hours;
                if (s != null && s.length() > 0)
                {
                    parentLayout.setVisibility(View.VISIBLE);
                    hourText.setText(s);
                } else
                    parentLayout.setVisibility(View.GONE);

                // Orientation decides last, so in portrait the hours row is shown again even when
                // there are no hours to show.
                if(SpecialSectionMapFragment.instance.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE)
                {
                    parentLayout.setVisibility(View.GONE);
                }
                else
                {
                    parentLayout.setVisibility(View.VISIBLE);
                }
            }



            // The layout's cell_main_image must be a RoundNetworkImageView for this cast to
            // succeed.
            final RoundNetworkImageView mainImage = (RoundNetworkImageView) SpecialSectionMapFragment.rootView.findViewById(R.id.cell_main_image);

            if(mainImage != null)
            {
                // In landscape the picture is hidden, but the image URL is still worked out and
                // loaded below.
                if(SpecialSectionMapFragment.instance.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE)
                {
                    mainImage.setVisibility(View.GONE);
                }
                else
                {
                    mainImage.setVisibility(View.VISIBLE);

                }



                String storyImageUrl = entry.imagePath;
                if (storyImageUrl != null)
                {

                    // The image URL's trailing "/N/WxH" is rewritten to "/width x height", with
                    // height a third of the window. For example ".../5/100x80" becomes
                    // ".../300x640" when the width is 300 and the window is 1920 high.
                    int w = mainImage.getLayoutParams().width;
                    int h = SpecialSectionMapFragment.instance.getActivity().getWindow().getDecorView().getHeight() / 3;

                    // The $ anchors the pattern at the end of the URL, so a URL without that tail
                    // is requested unchanged.
                    String imageUrl = storyImageUrl.replaceFirst(
                            "/[0-9]+/[0-9]+x[0-9]+$",
                            '/' + String.valueOf(w) + 'x' + String.valueOf(h));

                    // The image loader comes from the application object, which must be a LatApp.
                    AnimatedImageLoader imageLoader = ((LatApp) SpecialSectionMapFragment.instance.getActivity()
                            .getApplicationContext()).appController.getImageLoader();

                    // The listener, url and imageLoader must all be set before loadImage, which
                    // installs the listener and starts the load. false starts the load at once
                    // instead of posting it.
                    mainImage.listener = new MapImageFadeInListener(mainImage);

                    mainImage.url = imageUrl;
                    mainImage.imageLoader = imageLoader;
                    mainImage.loadImage(false);
                }
            }

            final ImageView save = (ImageView) SpecialSectionMapFragment.rootView.findViewById(R.id.cell_button_save);
            if (save != null)
            {
                // The tag carries the item to the save click handler, which reads it back from the
                // view.
                save.setTag(R.id.special_section_item, entry);

                final View parent = (View) save.getParent();
                // The posted runnable runs after layout, when the parent has its final size.
                parent.post(new SaveButtonTouchAreaRunnable(save, parent));

                // A null title with true is taken here as a read of the saved set; the click below
                // passes the item's title instead, which toggles that item.
                final Set<String> saved = UIUtilities.updateFavorites(
                        SpecialSectionMapFragment.instance.getActivity(),
                        SpecialSectionMapFragment.prefs,
                        null,
                        true
                );

                // Saved items are stored by title, so the first icon level reflects whether this
                // title is among them.
                boolean isSaved = saved.contains(entry.title);

                // Image level 1 shows the saved state and level 0 the unsaved state.
                save.setImageLevel(isSaved? 1 : 0);

                save.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The item comes from the view's tag, which was set to entry above for
                        // this click.
                        final SpecialSectionItem item = (SpecialSectionItem) v.getTag(R.id.special_section_item);
                        // Passing the item's title with true toggles that title in the same prefs
                        // the first read used, so the icon and the stored set stay in step.
                        final Set<String> saved       = UIUtilities.updateFavorites(
                                SpecialSectionMapFragment.instance.getActivity(),
                                SpecialSectionMapFragment.prefs,
                                item.title,
                                true
                        );

                        // The set after the toggle gives the new state: if it still contains the
                        // title, the item is now saved and the icon goes to level 1.
                        boolean isSaved = saved.contains(item.title);
                        ImageView view  = null;
                        (view = (ImageView) v).setImageLevel(isSaved? 1 : 0);
                        Snackbar snackbar = Snackbar
                                .make(v, isSaved ? "Restaurant saved" : "Restaurant unsaved", Snackbar.LENGTH_LONG);

                        // snackbar_text is the snackbar's own message view; setting its gravity
                        // centres the message.
                        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);

                        snackbar.show();

                        // The ad unit ID is read only when an item is saved; the value read here
                        // is not used.
                        if(isSaved && SpecialSectionMapFragment.instance.getContext() != null)
                        {
                            AppConfig appConfig = (AppConfig) (((DefaultConfigManager)((IMainApp) SpecialSectionMapFragment.instance.getContext().getApplicationContext()).getConfigManager()).getAppConfig());
                            AdsConfig adsConfig = appConfig.getAds();

                            String adunitId = null;
                            if(adsConfig != null)
                                adunitId = adsConfig.getAdUnitId();

                            if(adunitId != null)
                                adsConfig.getAdUnitId();
                        }
                    }
                });
            }


            TextView flagTitle = (TextView)SpecialSectionMapFragment.rootView.findViewById(R.id.flag_title);

            // flag_title may be missing; only its typeface is set here, and its text is left as
            // the layout has it.
            if(SpecialSectionMapFragment.titleTypeface != null && flagTitle != null)
                flagTitle.setTypeface(SpecialSectionMapFragment.titleTypeface);
            }

            return false;
        }
    }
