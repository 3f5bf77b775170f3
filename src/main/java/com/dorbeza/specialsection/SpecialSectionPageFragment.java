/*
 * Hosts a three-panel special-section screen (list, map, favorites) in a ViewFlipper and feeds the
 * device location to the map. On each resume it registers a favorites broadcast receiver and
 * rebuilds the three child fragments. It then fills them from ThirdPartyContentManager, restores
 * the last chosen panel from preferences and starts the location chain. That chain runs
 * checkLocation, which registers a GNSS status callback, then setupLocationClient, which publishes
 * the enabled flag and connects a GoogleApiClient. Once connected, onConnected starts fused
 * updates, which flow through onLocationChanged and updateLocation into
 * SpecialSectionLocationManager and the map's user marker. onPause removes the updates, the GNSS
 * callback and the receiver, so each resume must register them again.
 */
package com.dorbeza.specialsection;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.config.AppConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.signin.SignInOptions;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements both GoogleApiClient callback interfaces and the fused LocationListener, so this one
 * instance is handed to the client builder and to requestLocationUpdates, and removed again in
 * onPause.
 */
public class SpecialSectionPageFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    public BroadcastReceiver panelReceiver;
    public SharedPreferences prefs;
    public GoogleApiClient apiClient;
    public LocationRequest locationRequest;
    /**
     * Self-reference assigned in onCreate; most activity lookups go through it, so they fail if
     * reached before onCreate.
     */
    public SpecialSectionPageFragment pageInstance;
    public ViewGroup container;
    public View rootView;
    public ViewFlipper viewFlipper;
    public ImageButton listButton;
    public ImageButton mapButton;
    public ImageButton favButton;
    public SpecialSectionListFragment listFragment;
    public SpecialSectionMapFragment mapFragment;
    public SpecialSectionListFragment favoritesFragment;
    public View bottomNavigation;
    /**
     * True while fused updates are requested; onResume requests only when it is false, and onPause
     * clears it after removing the updates.
     */
    public boolean locationUpdatesActive = false;
    /**
     * Set when refreshUi runs while detached; onAttach clears it and replays the refresh once.
     */
    public boolean pendingRefresh = false;
    /**
     * The registered GNSS callback and the manager it was registered with, kept as a pair so the
     * callback is unregistered from that same manager.
     */
    private GnssStatus.Callback gnssCallback;
    private LocationManager gnssLocationManager;

    /**
     * Synchronized because the GPS status listener and the permission callback can both reach
     * here; each call replaces the previous status listener, so setupLocationClient runs again on every
     * GPS status change.
     */
    public final synchronized void checkLocation() {
        // Without location permission nothing is registered; onRequestPermissionsResult calls this
        // again once the grant arrives.
        if (!UIUtilities.checkLocationPermission(pageInstance.getActivity(), rootView)) {
            return;
        }
        LocationManager lm = (LocationManager) pageInstance.getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        GnssStatus.Callback gpsListener = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                setupLocationClient(lm);
            }

            @Override
            public void onStopped() {
                setupLocationClient(lm);
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                setupLocationClient(lm);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                setupLocationClient(lm);
            }
        };

        // Unregister the previous callback first so repeated calls keep at most one registered.
        if (gnssCallback != null) {
            gnssLocationManager.unregisterGnssStatusCallback(gnssCallback);
        }
        gnssCallback = gpsListener;
        gnssLocationManager = lm;
        lm.registerGnssStatusCallback(gpsListener);
        // Also called directly, so the client is set up without waiting for the first GNSS event.
        setupLocationClient(lm);
    }

    public final void startLocationUpdates() {
        if (apiClient != null && apiClient.isConnected() && UIUtilities.hasLocationPermission(pageInstance.getActivity(), rootView)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, pageInstance);
            locationUpdatesActive = true;
        }

    }

    /**
     * Builds and connects a new API client unless one is connected or connecting; the enabled flag is published before the
     * early return so the map sees location as off when permission or every provider is missing.
     */
    public final void setupLocationClient(LocationManager lm) {
        // Enabled means permission plus at least one of the GPS, network or passive providers; for
        // example, permission with only the network provider on gives true.
        final boolean isLocationEnabled = UIUtilities.hasLocationPermission(pageInstance.getActivity(), rootView) && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));


        SpecialSectionLocationManager.getInstance().locationEnabled = isLocationEnabled;

        if (!isLocationEnabled) {
            return;
        }

        // setupLocationClient runs on every GNSS status change, so this check keeps a single
        // client across those calls instead of building one each time.
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            return;
        }

        if (pageInstance.getActivity() != null) {

            final GoogleApiClient.Builder ogcBuilder = new GoogleApiClient.Builder(pageInstance.getActivity());
            // Register the callbacks and the location services API on the builder
            ogcBuilder.addConnectionCallbacks(this);
            ogcBuilder.addOnConnectionFailedListener(this);
            ogcBuilder.addApi(LocationServices.API);

            apiClient = ogcBuilder.build();
            // connect returns before the connection exists; onConnected or onConnectionFailed
            // reports the outcome.
            apiClient.connect();

            // Update every 3 minutes, at most every minute, with balanced power accuracy
            LocationRequest request = new LocationRequest();
            locationRequest = request;
            long fastestInterval = request.getFastestInterval();
            long interval = request.getInterval();
            // These checks change the fastest interval and max wait time only while they still
            // stand in their default relation to the interval; the later setFastestInterval call
            // replaces the fastest value, so only the max wait time of 180000 ms can remain from
            // them.
            if (fastestInterval == interval / 6L) {
                request.setFastestInterval(30000L);
            }
            if (request.getMaxWaitTime() == interval) {
                request.setMaxWaitTime(180000L);
            }
            request.setInterval(180000L);
            request.setFastestInterval(60000L);
            // 102 is PRIORITY_BALANCED_POWER_ACCURACY; showMapPanel raises it to 100,
            // PRIORITY_HIGH_ACCURACY, and the other panels set it back.
            request.setPriority(102);

        }
    }

    public final void refreshUi() {
        // A detached fragment has no activity to refresh, so the refresh is deferred to onAttach.
        if (!isAdded()) {
            pendingRefresh = true;
            return;
        }

        if (viewFlipper != null) {
            viewFlipper.getDisplayedChild();
        }

        UIUtilities.refreshActivity(getActivity());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Replays a refresh that was requested while detached.
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshUi();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Waits for the next layout pass so the refresh sees the new sizes; the listener removes
        // itself, so it fires once per configuration change.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                refreshUi();
            }

        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageInstance = this;
        // Private preferences file used for the favorites helpers and for the last shown panel.
        prefs = getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        try {
            FrontPageItem frontPageItem = (FrontPageItem) getArguments().getParcelable("k_front_page_item");
        } catch (BadParcelableException e) {
            // The arguments could not be read; remove this fragment.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(this);
            // commit only schedules the removal, so lifecycle callbacks can still reach this
            // fragment before it runs.
            transaction.commit();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the layout listener added in onConfigurationChanged.
        this.container = container;
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_special_section_front_page, container, false);
        return rootView;
    }

    @Override
    public final void onLocationChanged(Location location) {
        updateLocation(location);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Updates can only be removed on a connected client; otherwise locationUpdatesActive keeps
        // its value.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            locationUpdatesActive = false;
        }
        if (gnssCallback != null) {
            // Unregistered from the same manager it was registered with, and cleared so
            // checkLocation does not unregister it twice.
            gnssLocationManager.unregisterGnssStatusCallback(gnssCallback);
            gnssCallback = null;
        }
        try {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered, for example one already removed; that case is only logged.
            getActivity().unregisterReceiver(panelReceiver);
            getActivity();
        } catch (IllegalArgumentException e) {
            Log.d("JG", "Failed to unregister receiver");
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 13 is handled, and only the first result is checked; 0 is
        // PackageManager.PERMISSION_GRANTED.
        if (requestCode == 13 && grantResults.length > 0 && grantResults[0] == 0) {
            if (UIUtilities.hasLocationPermission(pageInstance.getActivity(), rootView)) {
                checkLocation();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On the first resume apiClient is still null, so this does nothing and the updates start
        // later from onConnected.
        if (!locationUpdatesActive) {
            startLocationUpdates();
        }

        // A new receiver is built and registered on every resume, matching the unregister in
        // onPause. It refreshes the list and favorites from the shared section and syncs the map's
        // save icon; showFavoritesPanel sends this same action.
        panelReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ((getActivity() != null) && isAdded()) {
                    SpecialSection specialSection = ThirdPartyContentManager.getInstance(getActivity()).section;
                    if (specialSection == null) {
                        return;
                    }
                    ArrayList<SpecialSectionItem> mapItems = specialSection.items;
                    // No section or no items means there is nothing to refresh.
                    if (mapItems == null || mapItems.size() <= 0) {
                        return;
                    }
                    if (listFragment != null) {
                        RecyclerView.Adapter adapter = listFragment.adapter;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            listFragment.updateEmptyView();
                        }
                        // Favorites are recomputed by matching the stored favorite titles against
                        // the section items; favoritesFragment is created in onResume together
                        // with listFragment.
                        favoritesFragment.onItemsLoaded(UIUtilities.findItemsByTitles(mapItems, UIUtilities.updateFavorites(pageInstance.getActivity(), prefs, null, true)));
                    }
                    // The save icon is synced only while the map has a selected item.
                    if (mapFragment == null || SpecialSectionMapFragment.selectedItem == null) {
                        return;
                    }

                    ImageView view = (ImageView) SpecialSectionMapFragment.rootView.findViewById(R.id.cell_button_save);
                    if (view == null) {
                        return;
                    }

                    FragmentActivity ac = SpecialSectionMapFragment.instance.getActivity();
                    SharedPreferences sh = SpecialSectionMapFragment.prefs;
                    SpecialSectionItem sectionItem = SpecialSectionMapFragment.selectedItem;
                    // Level 1 when the selected item's title is among the favorites, 0 otherwise.
                    view.setImageLevel(UIUtilities.updateFavorites(ac, sh, null, true).contains(sectionItem.title) ? 1 : 0);
                }
            }
        };
        // From API 33 registerReceiver takes an export flag, and the receiver is registered as
        // exported; older levels use the overload without it.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(panelReceiver, new IntentFilter(getResources().getString(R.string.deep_link_fav_special_section_item_action)), Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(panelReceiver, new IntentFilter(getResources().getString(R.string.deep_link_fav_special_section_item_action)));
        }

        // Without an attached activity the panels are not built, and only the location check runs.
        if (!isAdded() || getActivity() == null) {
            checkLocation();
            return;
        }

        // The list and favorites panels are both SpecialSectionListFragment instances, told apart
        // only by the SectionItem id and title in their FrontPageItem argument.
        SectionItem sectionItem = new SectionItem();
        sectionItem.id = 1000005;
        sectionItem.title = TextUtil.format("J GOLD LIST");
        SpecialSectionListFragment newListFragment = new SpecialSectionListFragment();
        Bundle args = new Bundle();
        args.putParcelable("k_front_page_item", new FrontPageItem(sectionItem, 0));
        newListFragment.setArguments(args);
        listFragment = newListFragment;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace drops any child left in the container from a previous resume, so each resume
        // installs fresh list, map and favorites fragments.
        fragmentTransaction.replace(R.id.list_container, listFragment, null);
        fragmentTransaction.commit();
        mapFragment = new SpecialSectionMapFragment();
        fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.map_container, mapFragment, null);
        fragmentTransaction.commit();
        sectionItem = new SectionItem();
        sectionItem.id = 1000004;
        sectionItem.title = TextUtil.format("J GOLD FAVORITES");
        SpecialSectionListFragment favoriteFragment = new SpecialSectionListFragment();
        args = new Bundle();
        args.putParcelable("k_front_page_item", new FrontPageItem(sectionItem, 0));
        favoriteFragment.setArguments(args);
        favoritesFragment = favoriteFragment;
        fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fav_container, favoritesFragment, null);
        fragmentTransaction.commit();

        if (isAdded()) {
            // Reloads the section from the asset on each resume; ThirdPartyContentManager replaces
            // its section only when the parse yields items.
            ThirdPartyContentManager.getInstance(getActivity()).loadSection(pageInstance.getContext(), pageInstance.getString(R.string.special_section_local_path_2017));

            SpecialSection specialSection = ThirdPartyContentManager.getInstance(getActivity()).section;
            ArrayList<SpecialSectionItem> listItems = specialSection == null ? null : specialSection.items;
            if (listItems != null && listItems.size() > 0) {
                listFragment.onItemsLoaded(listItems);
                ArrayList<SpecialSectionItem> stashedItems = new ArrayList<>();
                // The map fragment gets its own static list holding a copy of the section items.
                SpecialSectionMapFragment.items = stashedItems;
                stashedItems.addAll(listItems);
                favoritesFragment.onItemsLoaded(UIUtilities.findItemsByTitles(listItems, UIUtilities.updateFavorites(pageInstance.getActivity(), prefs, null, true)));
            }
        }


        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper_mapped_items);
        listButton = (ImageButton) rootView.findViewById(R.id.button_special_section_list);
        mapButton = (ImageButton) rootView.findViewById(R.id.button_special_section_map);
        favButton = (ImageButton) rootView.findViewById(R.id.button_special_section_fav);
        bottomNavigation = rootView.findViewById(R.id.special_section_bottom_navigation);
        listButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showListPanel(viewFlipper);
            }
        });
        mapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showMapPanel(viewFlipper);
            }
        });
        favButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showFavoritesPanel(viewFlipper);
            }
        });
        // Restores the last panel saved by the show methods; a missing or unknown value falls back
        // to the list.
        switch (prefs.getString("prefs_special_section_last_panel", "")) {
            case "prefs_special_section_list":
                showListPanel(viewFlipper);
                break;
            case "prefs_special_section_map":
                showMapPanel(viewFlipper);
                break;
            case "prefs_special_section_favorite":
                showFavoritesPanel(viewFlipper);
                break;
            default:
                showListPanel(viewFlipper);
                break;
        }


        // Runs after the views exist, because checkLocation passes rootView to the permission
        // helper.
        checkLocation();
    }

    /**
     * Shows child 1, the map, and requests high accuracy while it is visible.
     */
    public final void showMapPanel(final ViewFlipper viewFlipper) {
        if (locationRequest != null) {
            locationRequest.setPriority(100);
        }
        listButton.setImageResource(R.drawable.lower_tab_nav_list_unselected);
        mapButton.setImageResource(R.drawable.lower_tab_nav_map_selected);
        favButton.setImageResource(R.drawable.lower_tab_nav_star_unslected);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefs_special_section_last_panel", "prefs_special_section_map");
        editor.apply();
        viewFlipper.setDisplayedChild(1);
        showBottomNav();
    }

    public final void showFavoritesPanel(final ViewFlipper viewFlipper) {
        // This broadcast also reaches this fragment's own panelReceiver, which refreshes the
        // favorites before the panel is shown.
        Intent intent = new Intent(pageInstance.getActivity().getResources().getString(R.string.deep_link_fav_special_section_item_action));
        pageInstance.getActivity().sendBroadcast(intent);
        if (locationRequest != null) {
            locationRequest.setPriority(102);
        }
        listButton.setImageResource(R.drawable.lower_tab_nav_list_unselected);
        mapButton.setImageResource(R.drawable.lower_tab_nav_map_unselected);
        favButton.setImageResource(R.drawable.lower_tab_nav_save_selected);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefs_special_section_last_panel", "prefs_special_section_favorite");
        editor.apply();
        // Child 2 is the favorites panel.
        viewFlipper.setDisplayedChild(2);
        showBottomNav();
    }

    public final void showListPanel(final ViewFlipper viewFlipper) {
        if (locationRequest != null) {
            locationRequest.setPriority(102);
        }
        listButton.setImageResource(R.drawable.lower_tab_nav_list_selected);
        mapButton.setImageResource(R.drawable.lower_tab_nav_map_unselected);
        favButton.setImageResource(R.drawable.lower_tab_nav_star_unslected);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefs_special_section_last_panel", "prefs_special_section_list");
        editor.apply();
        // Child 0 is the list panel.
        viewFlipper.setDisplayedChild(0);
        showBottomNav();

        // The casts assume the application implements IMainApp and its config manager is a
        // DefaultConfigManager; otherwise they throw ClassCastException.
        final DefaultConfigManager configManager = (DefaultConfigManager) ((IMainApp) getContext().getApplicationContext()).getConfigManager();
        AdsConfig ads = ((AppConfig) configManager.getAppConfig()).getAds();
        if (ads != null && ads.getAdUnitId() != null) {
            String adUnitId = ads.getAdUnitId();
        }

    }

    public final void showBottomNav() {
        // Slides the bottom navigation back to its laid-out position; setListener replaces any
        // listener on the view's shared animator, and these callbacks do nothing.
        bottomNavigation.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public final void updateLocation(Location location) {
        // Null locations, such as a missing last known location, are ignored.
        if (location != null) {
            SpecialSectionLocationManager.getInstance().currentLocation = location;

            if (mapFragment != null && SpecialSectionLocationManager.getInstance().locationEnabled) {
                // With no map or no marker yet, the map fragment adds the marker; otherwise the
                // existing marker moves to the new coordinates.
                if ((SpecialSectionMapFragment.googleMap == null) || (SpecialSectionMapFragment.userLocationMarker == null)) {
                    SpecialSectionMapFragment.addUserLocationMarker();

                } else {
                    Location l = SpecialSectionLocationManager.getInstance().currentLocation;
                    Marker m = SpecialSectionMapFragment.userLocationMarker;
                    LatLng ll = new LatLng(l.getLatitude(), l.getLongitude());
                    m.setPosition(ll);
                }
            }
        }
    }

    /**
     * Starts updates and then takes the last known location.
     */
    @Override
    public final void onConnected(Bundle bundle) {
        // Both steps need location permission; without it the connected client stays idle.
        if (UIUtilities.hasLocationPermission(pageInstance.getActivity(), rootView)) {

            startLocationUpdates();
            Location loc = null;

            // getLastLocation can return null when no fix is cached, which updateLocation ignores.
            loc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            updateLocation(loc);
        }
    }

    @Override
    public final void onConnectionSuspended(int i) {
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
