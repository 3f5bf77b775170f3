/*
 * Static helpers for the special-section screens. They check and request location permission, set
 * up the action bar and menu, and format distances. They also keep a favorites list as a string
 * set in shared preferences and map those stored titles back to items. Favorite titles are stored
 * HTML-decoded with curly apostrophes made straight, and findItemsByTitles applies the same
 * decoding when it matches them against the item list.
 */
package com.dorbeza.specialsection;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.config.AppConfig;
import com.google.android.material.snackbar.Snackbar;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UIUtilities {

    /**
     * Returns true only when location is already granted. Otherwise it returns false, either after
     * requesting both permissions (request code 13) or after showing a snackbar whose ALLOW action
     * makes that same request, so callers must wait for the permission result. A null activity or
     * application context also gives false.
     */
    public static boolean checkLocationPermission(FragmentActivity context, final View mainLayout) {

        if(context==null || context.getApplicationContext()==null) {
            return false;
        }

        // Either permission is enough, so a coarse-only grant counts as granted.
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Only the fine-location rationale decides between asking at once and explaining first.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(context,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(context,
                    new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 13);
            return false;
        }

        try{

            // The snackbar is shown only when the layout is attached to a parent; a detached
            // layout shows nothing and the method still returns false.
            if(mainLayout.getParent()!=null){
                Snackbar snackbar = Snackbar
                        .make(mainLayout, "We need your permission to show your location on map ", 0);
                snackbar.setAction("ALLOW", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(context,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                13);
                    }
                });
                // Centers the message by finding the snackbar's own text view through the material
                // library's id.
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                snackbar.show();
            }

        } catch (NullPointerException e) {
        }
        return false;
    }

    /**
     * Whether coarse or fine location is granted; unlike checkLocationPermission it never asks.
     */
    public static boolean hasLocationPermission(FragmentActivity context, View mainLayout) {
        return context != null
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Shows the up button in the activity's action bar and rebuilds its menu for the fragment now
     * shown.
     */
    public static void setupActivity(FragmentActivity activity) {
        // A plain FragmentActivity, or one with no support action bar, skips the up button but
        // still gets its menu rebuilt.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        activity.invalidateOptionsMenu();
    }

    /** Rebuilds the activity's menu and lays its views out again, e.g. after a rotation. */
    public static void refreshActivity(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        activity.invalidateOptionsMenu();
        activity.getWindow().getDecorView().requestLayout();
    }

    /**
     * Multiplies by the meters-per-mile factor and keeps at most two decimals, for example 5000 m
     * × 0.000621371 = 3.106855, shown as "3.11". The default-locale DecimalFormat decides the
     * grouping and decimal separators.
     */
    public static String metersToMiles(float meter) {
        final float MILES_PER_METER= 0.000621371f;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        return df.format(meter * MILES_PER_METER);
    }

    public static void loadSpecialSectionAd(FragmentActivity activity){
        AppConfig config = (AppConfig) ((DefaultConfigManager)((IMainApp)activity.getApplicationContext())
                .getConfigManager()).getAppConfig();
        AdsConfig ads = config.getAds();

        if(ads!=null && ads.getAdUnitId()!=null) {
            ads.getAdUnitId();
            activity.getString(R.string.special_section_ad_zone);
        }
    }

    /**
     * Returns one entry per title, in the set's iteration order, so the result has the same size
     * as titles. Each title is HTML-decoded with curly apostrophes made straight, then compared
     * case-insensitively with each item's HTML-decoded title, and the first match wins.
     */
    public static ArrayList < SpecialSectionItem > findItemsByTitles(ArrayList <SpecialSectionItem> mSpecialSectionItems, Set <String> titles) {
            ArrayList <SpecialSectionItem> favorites = new ArrayList < > ();
            for (String title: titles) {
                SpecialSectionItem items = null;
                // Only the stored title gets the apostrophe replacement; item titles are only
                // HTML-decoded.
                title = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString().replace("’", "'");
                for (SpecialSectionItem ssi: mSpecialSectionItems) {

                    String listTitle = Html.fromHtml(ssi.title, Html.FROM_HTML_MODE_LEGACY).toString();
                    if (listTitle.equalsIgnoreCase(title)) {
                        items = ssi;
                        break;
                    }
                }
                // A title with no matching item adds null, so callers must expect null entries.
                favorites.add(items);
            }
            return favorites;
    }

    /**
     * Toggles title in the stored favorites and returns the resulting set. With a null title
     * nothing is written and no broadcast is sent, but the normalized set is still returned.
     */
    public static Set <String> updateFavorites(Context c, SharedPreferences preferences, String title, boolean sendBroadcast) {
        // Works on a copy, because the set returned by getStringSet must not be modified.
        Set <String> items = new HashSet<>(preferences.getStringSet("prefs_special_section_fav_items_2017", new HashSet<>()));
        final Set <String> itemsTemp = new HashSet <>();
        for (String item: items) {
            // Normalizing every stored entry merges two spellings of one title, such as "&amp;"
            // and "&", into a single entry.
            itemsTemp.add(Html.fromHtml(item, Html.FROM_HTML_MODE_LEGACY).toString().replace("’", "'"));
        }
        items.clear();
        items.addAll(itemsTemp);
        if (title != null) {
            // This is a toggle: a title already present is removed, an absent one is added. The
            // title is compared exactly as given, without normalization.
            if (!items.contains(title)) {
                items.add(title);
            } else {
                items.remove(title);
            }

            SharedPreferences.Editor editor = preferences.edit();
            // The whole normalized set is written back, so any toggle also rewrites older entries
            // in normalized form; apply saves asynchronously.
            editor.putStringSet("prefs_special_section_fav_items_2017", items);
            editor.apply();
            if (sendBroadcast) {
                // Other components learn of the change through this broadcast, whose action comes
                // from a string resource.
                Intent favBroadcast = new Intent(c.getResources().getString(R.string.deep_link_fav_special_section_item_action));
                c.sendBroadcast(favBroadcast);
            }
        }
        return items;
    }

}
