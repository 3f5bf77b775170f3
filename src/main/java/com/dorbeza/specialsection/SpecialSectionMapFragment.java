/*
 * Shows special-section items as numbered pins on a map, by placing a child SupportMapFragment in
 * the layout and requesting the map asynchronously. Shared state lives in static fields: the
 * current instance, handler, preferences, typefaces, map, markers and selected item. Static
 * helpers such as addMarker and createMarkerIcon read these fields without needing a fragment
 * reference, so onCreate must run first to set instance, handler and the typefaces. Each pin is
 * rendered to a bitmap from a pin drawable with the item's rank as centered text, and adding it to
 * the map is posted through the handler.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.ui.IconGenerator;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.ArrayList;

public class SpecialSectionMapFragment extends Fragment {

    /**
     * Created in onCreate; addMarker posts each finished MarkerOptions through it, so the map call
     * runs on the thread that ran onCreate.
     */
    public static Handler handler;
    public static SharedPreferences prefs;

    public static ArrayList items;
    public static ArrayList savedItems;

    public static SpecialSectionMapFragment instance;
    public static View rootView;
    public static GoogleMap googleMap;
    public static Marker selectedMarker;
    public static Marker userLocationMarker;
    /**
     * addMarker compares this item's title with each entry's title to choose the selected pin
     * artwork.
     */
    public static SpecialSectionItem selectedItem;
    public static SpecialSectionItem lastSelectedItem;
    public static Drawable pinDrawable;

    public static Typeface pinTypeface;
    public static Typeface titleTypeface;

    /**
     * Created lazily on the first icon and then reused, so its background and content view are
     * overwritten on every createMarkerIcon call.
     */
    public static IconGenerator iconGenerator;


    /**
     * Kept so onConfigurationChanged can attach a layout listener to the parent view.
     */
    public ViewGroup container;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.container = container;
        rootView = inflater.inflate(R.layout.fragment_special_section_map, container, false);
        ((TextView) rootView.findViewById(R.id.title_banner)).setTypeface(titleTypeface, Typeface.BOLD);

        // A new child map fragment is made on every view creation, and replace swaps out any
        // earlier one held in the jgold_map container.
        mapFragment = new SupportMapFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.jgold_map, mapFragment, null);
        transaction.commit();
        // The map arrives later through MapReadyCallback, so code here cannot assume googleMap is
        // set yet.
        mapFragment.getMapAsync(new MapReadyCallback());


        return rootView;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Waits until layout has run after the change, so the resulting orientation is read from
        // resources before the cells are shown or hidden.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener can fire after the fragment has left its activity, and these checks
                // stop it from touching views then.
                if (getActivity() == null || !isAdded() || instance.isDetached()) {
                    return;
                }

                View view = (RoundNetworkImageView) rootView.findViewById(R.id.cell_main_image);
                View parent = rootView.findViewById(R.id.cell_hours);

                if (view == null || instance.isDetached()) {
                    return;
                }

                // For example, rotating to landscape hides both the main image and the hours cell,
                // and rotating back to portrait shows them again.
                if (instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    view.setVisibility(View.GONE);
                    parent.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    parent.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        SpecialSectionMapFragment.prefs = getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        items = new ArrayList();
        // Assigns the static handler even though it is written through this.
        this.handler = new Handler();

        // Font paths come from string resources, and each typeface is loaded from the app's
        // assets.
        String path = getResources().getString(R.string.font_special_section_pin);
        AssetManager am = instance.getActivity().getAssets();
        pinTypeface = Typeface.createFromAsset(am, path);

        String titlefontPath = instance.getResources().getString(R.string.font_special_title);
        AssetManager al = instance.getActivity().getAssets();
        titleTypeface = Typeface.createFromAsset(al, titlefontPath);
    }

    public static SupportMapFragment mapFragment;

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only request code 13 is handled; any other code does nothing.
        switch (requestCode) {
            case 13: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // this call can throw SecurityException; just ignore it
                    if (googleMap != null) {
                        try {
                            googleMap.setMyLocationEnabled(true);
                        } catch (SecurityException ignore) {
                        }
                    }
                }
                return;
            }

        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the map reference makes addUserLocationMarker skip adding. The other static
        // fields keep their values.
        googleMap = null;
        items.clear();
    }


    /**
     * Copies the caller's list, so the task works on a snapshot that later changes to that list do
     * not affect. Requires instance to be set, since its activity is passed to execute.
     */
    public static void refreshItems(ArrayList items) {
        ArrayList list = new ArrayList(items);
        DataChangesAsyncTask task = new DataChangesAsyncTask(list);
        task.execute(instance.getActivity());
    }


    public static void addMarker(SpecialSectionItem entry) {
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(entry.latitude, entry.longitude));
        markerOptions.title(entry.title);
        markerOptions.snippet(entry.location);

        boolean selected;

        // Example: if the selected item is titled Cafe and this entry is titled Cafe with rank 3,
        // the selected pin gets a white 3; any other title gets the default pin with
        // primary-colored text.
        if (selectedItem != null && selectedItem.title.equals(markerOptions.getTitle())) {

            BitmapDescriptor icon = createMarkerIcon(R.drawable.map_pin_selected_state, String.valueOf(entry.rank));

            // A null icon means the fragment was not attached, so no marker is added at all.
            if (icon == null) {
                return;
            }

            markerOptions.icon(icon);
            selected = true;
        } else {

            BitmapDescriptor icon = null;

            icon = createMarkerIcon(R.drawable.map_pin_default, String.valueOf(entry.rank));


            if (icon == null) {
                return;
            }

            markerOptions.icon(icon);
            selected = false;
        }

        handler.post(new AddMarkerRunnable(selected, markerOptions));
    }


    public static BitmapDescriptor createMarkerIcon(int resource, String title) {
        if (iconGenerator == null && instance.getActivity() != null) {
            iconGenerator = new IconGenerator(instance.getActivity());
        }

        // Resources and a context are only usable while the fragment is attached; otherwise the
        // method falls through and returns null.
        if (instance.isAdded() && instance.getActivity() != null && !instance.isDetached()) {
            pinDrawable = instance.getResources().getDrawable(resource, null);


            Bitmap marker = null;
            View textView = null;

            iconGenerator.setBackground(pinDrawable);

            if (instance == null || instance.getActivity() == null || instance.isDetached()) {
                return null;
            }

            final FragmentActivity context = instance.getActivity();
            TextView textViewB;
            textViewB = new TextView(context);
            // Matching the text width to the pin's intrinsic width lets center gravity put the
            // rank in the middle of the pin.
            textViewB.setWidth(pinDrawable.getIntrinsicWidth());
            textViewB.setText(title);
            textViewB.setGravity(Gravity.CENTER);
            if (pinTypeface != null)
                textViewB.setTypeface(pinTypeface);

            if (!instance.isAdded()) {
                return null;
            }

            if (resource == R.drawable.map_pin_default) {
                textViewB.setTextColor(instance.getResources().getColor(R.color.special_section_primary_color, null));
            } else
                textViewB.setTextColor(Color.WHITE);

            textView = textViewB;

            iconGenerator.setContentView(textView);

            // The cast applies to density before the multiply, so density 2.75 becomes 2 and gives
            // 18 pixels, while density 1.5 becomes 1 and gives 9.
            int xOffset = (int) instance.getResources().getDisplayMetrics().density * 9;
            iconGenerator.setContentPadding(0, xOffset, 0, 0);

            // makeIcon draws the pin background and the rank text into one bitmap, which is then
            // wrapped as a map icon.
            marker = iconGenerator.makeIcon();
            return BitmapDescriptorFactory.fromBitmap(marker);
        }


        return null;
    }


    public static void addUserLocationMarker() {
        // Relies on the location manager having recorded a current location before this is called.
        Location myLocation = SpecialSectionLocationManager.getInstance().currentLocation;

        Location loc = myLocation;
        MarkerOptions markerOptions = new MarkerOptions();

        double lat = loc.getLatitude();
        double longit = loc.getLongitude();

        markerOptions.position(new LatLng(lat, longit));

        BitmapDescriptor descriptor = BitmapDescriptorFactory.defaultMarker();

        markerOptions.icon(descriptor);
        // Adds the user marker only once a map is present; the returned marker is kept in
        // userLocationMarker.
        if (googleMap != null) {
            userLocationMarker = googleMap.addMarker(markerOptions);
        }
    }

}
