package com.dorbeza.specialsection;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.GpsStatus;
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
import com.google.android.gms.common.api.internal.zabe;
import com.google.android.gms.common.api.internal.zat;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.location.zzai;
import com.google.android.gms.internal.location.zzbp;
import com.google.android.gms.internal.location.zzda;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.signin.SignInOptions;
import com.google.android.gms.signin.zad;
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
 * Hosts the list, map and favorites panels in a ViewFlipper and feeds device location to the map
 * through a Google Play services client it builds by hand.
 */
public class SpecialSectionPageFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    public BroadcastReceiver panelReceiver;
    public SharedPreferences prefs;
    public zabe apiClient;
    public LocationRequest locationRequest;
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
    public boolean locationUpdatesActive = false;
    public boolean pendingRefresh = false;

    /**
     * Synchronized because the GPS status listener and the permission callback can both reach
     * here; each call adds one more status listener, so setupLocationClient runs again on every
     * GPS status change.
     */
    public final synchronized void checkLocation() {
        if (!UIUtilities.hasLocationPermission(pageInstance.getActivity(), rootView)) {
            return;
        }
        LocationManager lm = (LocationManager) pageInstance.getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int i) {
                setupLocationClient(lm);
            }
        };

        lm.addGpsStatusListener(gpsListener);
        // Runs once right away so the client is set up even if no GPS status event ever arrives.
        setupLocationClient(lm);
    }

    /**
     * Does nothing until the client reports connected and permission is granted; onConnected calls
     * this again once the connection comes up.
     */
    public final void startLocationUpdates() {
        if (apiClient != null && apiClient.h() && UIUtilities.hasLocationPermission(pageInstance.getActivity(), rootView)) {
            LocationServices.b.b(apiClient, locationRequest, pageInstance);
            locationUpdatesActive = true;
        }

    }

    /**
     * Builds and connects a new API client on each call; the enabled flag is published before the
     * early return so the map sees location as off when permission or every provider is missing.
     */
    public final void setupLocationClient(LocationManager lm) {
        final boolean isLocationEnabled = UIUtilities.hasLocationPermission(pageInstance.getActivity(), rootView) && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));


        // Written even when false, so a provider turned off later clears the flag seen by
        // updateLocation.
        SpecialSectionLocationManager.getInstance().locationEnabled = isLocationEnabled;

        if (!isLocationEnabled) {
            return;
        }

        if (pageInstance.getActivity() != null) {

            final GoogleApiClient.Builder ogcBuilder = new GoogleApiClient.Builder(pageInstance.getActivity());
            // Register the callbacks and the location services API on the builder
            ogcBuilder.l.add(this);
            ogcBuilder.m.add(this);
            Api locationApi = LocationServices.a;
            Preconditions.k(locationApi, "Api must not be null");
            ogcBuilder.g.put(locationApi, null);
            Api.BaseClientBuilder baseClientBuilder = locationApi.a;
            Preconditions.k(baseClientBuilder, "Base client builder must not be null");
            List scopes = baseClientBuilder.a();
            ogcBuilder.b.addAll(scopes);
            ogcBuilder.a.addAll(scopes);
            // Cannot fail here because the location API was put into the map just above.
            Preconditions.a("must call addApi() to add at least one API", !ogcBuilder.g.isEmpty());
            SignInOptions defaultSignInOptions = SignInOptions.a;
            SimpleArrayMap apiOptions = ogcBuilder.g;
            Api signInApi = zad.b;
            // No sign-in API is added on this builder, so the default sign-in options are used.
            SignInOptions signInOptions = apiOptions.containsKey(signInApi) ? (SignInOptions) apiOptions.get(signInApi) : defaultSignInOptions;
            ClientSettings settings = new ClientSettings(null, ogcBuilder.a, ogcBuilder.e, ogcBuilder.c, ogcBuilder.d, signInOptions);
            Map optionalApis = settings.d;

            final ArrayMap clientOptionsMap = new ArrayMap<>();
            final ArrayMap clientMap = new ArrayMap<>();
            ArrayList<zat> connectedClients = new ArrayList<>();
            Api api_used = null;

            // Only the location API is registered, so this loop builds a single client; the check
            // for two APIs that both need sign-in cannot trigger with it.
            for (Api api : (Set<Api>) ogcBuilder.g.keySet()) {
                Object options = ogcBuilder.g.get(api);
                boolean isOptional = optionalApis.get(api) != null;
                clientOptionsMap.put(api, isOptional);
                zat clientCallbacks = new zat(api, isOptional);
                connectedClients.add(clientCallbacks);
                Api.AbstractClientBuilder clientBuilder = api.a;
                Preconditions.j(clientBuilder);
                Api.Client api_client = clientBuilder.b(ogcBuilder.f, ogcBuilder.i, settings, options, clientCallbacks, clientCallbacks);
                clientMap.put(api.b, api_client);
                if (api_client.c()) {
                    if (api_used != null) {
                        throw new IllegalStateException(api.c + " cannot be used with " + api_used.c);
                    }

                    api_used = api;
                }
            }

            if (api_used != null) {
                // Guards against scopes set apart from the ones the API itself requested when a
                // sign-in API is in use.
                if (!ogcBuilder.a.equals(ogcBuilder.b)) {
                    throw new IllegalStateException("Must not set scopes in GoogleApiClient.Builder when using " + api_used.c + ". Set account in GoogleSignInOptions.Builder instead.");
                }
            }

            int defaultSignInMode = zabe.i(clientMap.values(), true);
            zabe clientImpl = new zabe(ogcBuilder.f, new ReentrantLock(), ogcBuilder.i, settings, ogcBuilder.j, ogcBuilder.k, clientOptionsMap, ogcBuilder.l, ogcBuilder.m, clientMap, ogcBuilder.h, defaultSignInMode, connectedClients);
            Set allClients = GoogleApiClient.a;
            // The global client set is shared across threads, so additions are guarded by its own
            // monitor.
            synchronized (allClients) {
                allClients.add(clientImpl);
            }

            // Auto-managed clients are not supported here
            if (ogcBuilder.h >= 0) {
                throw null;
            }

            // Stored before connecting so that onConnected, which reads apiClient, finds the new
            // client.
            apiClient = clientImpl;
            ReentrantLock reentrantLock = clientImpl.b;
            reentrantLock.lock();
            try {
                if (clientImpl.e >= 0) {
                    Preconditions.l("Sign-in mode should have been set explicitly by auto-manage.", clientImpl.u != null);
                } else {
                    if (clientImpl.u == null) {
                        clientImpl.u = zabe.i(clientImpl.o.values(), false);
                    } else if (clientImpl.u.intValue() == 2) {
                        throw new IllegalStateException("Cannot call connect() when SignInMode is set to SIGN_IN_MODE_OPTIONAL. Call connect(SIGN_IN_MODE_OPTIONAL) instead.");
                    }

                }
                Integer integer = clientImpl.u;
                Preconditions.j(integer);
                int signInMode = integer;
                // The lock is reentrant, so taking it a second time here is matched by the inner
                // unlock and the outer finally.
                reentrantLock.lock();
                // Only modes 1, 2 and 3 are accepted; anything else fails the precondition before
                // connecting.
                boolean validMode = signInMode == 1 || signInMode == 2 || signInMode == 3;
                try {
                    Preconditions.a("Illegal sign-in mode: " + signInMode, validMode);
                    clientImpl.l(signInMode);
                    clientImpl.m();
                } finally {
                    reentrantLock.unlock();
                }
            } finally {
                reentrantLock.unlock();
            }

            // Update every 3 minutes, at most every minute, with balanced power accuracy
            LocationRequest request = new LocationRequest();
            locationRequest = request;
            long fastestInterval = request.c;
            long interval = request.b;
            // These two checks only keep derived defaults in step with the interval; the fixed
            // values set just below then override the fastest interval anyway.
            if (fastestInterval == interval / 6L) {
                request.c = 30000L;
            }
            if (request.i == interval) {
                request.i = 180000L;
            }
            // 180000 ms is 3 minutes between updates and 60000 ms is at most one per minute.
            request.b = 180000L;
            request.c = 60000L;
            // The list and favorites panels use 102 and the map panel raises it to 100 while
            // shown.
            request.a_4 = 102;

        }
    }

    /**
     * When detached, the refresh is deferred and run from onAttach.
     */
    public final void refreshUi() {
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
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshUi();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Waits for the next layout pass so the refresh sees the new dimensions; the listener
        // removes itself to run only once.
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
        prefs = getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        try {
            // Reading the argument is the check; a parcel that cannot be unpacked removes this
            // fragment.
            FrontPageItem frontPageItem = (FrontPageItem) getArguments().getParcelable("k_front_page_item");
        } catch (BadParcelableException e) {
            // The arguments could not be read; remove this fragment.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.d();
            transaction.n(this);
            transaction.f();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        rootView = inflater.inflate(R.layout.fragment_special_section_front_page, container, false);
        return rootView;
    }

    @Override
    public final void onLocationChanged(Location location) {
        updateLocation(location);
    }

    /**
     * Stops location updates and clears the flag so onResume starts them again; unregistering
     * throws if the receiver was never registered, which is logged and ignored.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (apiClient != null && apiClient.h()) {
            LocationServices.b.a(apiClient, this);
            locationUpdatesActive = false;
        }
        try {
            getActivity().unregisterReceiver(panelReceiver);
            getActivity();
        } catch (IllegalArgumentException e) {
            Log.d("JG", "Failed to unregister receiver");
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 13 with the first result equal to 0, the granted value, restarts location
        // setup.
        if (requestCode == 13 && grantResults.length > 0 && grantResults[0] == 0) {
            if (UIUtilities.hasLocationPermission(pageInstance.getActivity(), rootView)) {
                checkLocation();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The flag stays false until updates start on a connected client, so resuming retries
        // them.
        if (!locationUpdatesActive) {
            startLocationUpdates();
        }

        // A new receiver is created on each resume and is removed in onPause.
        panelReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ((getActivity() != null) && isAdded()) {
                    SpecialSection specialSection = ThirdPartyContentManager.getInstance(getActivity()).section;
                    if (specialSection == null) {
                        return;
                    }
                    ArrayList<SpecialSectionItem> mapItems = specialSection.items;
                    if (mapItems == null || mapItems.size() <= 0) {
                        return;
                    }
                    if (listFragment != null) {
                        RecyclerView.Adapter adapter = listFragment.adapter;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            listFragment.updateEmptyView();
                        }
                        // Favorites are refreshed only when the list fragment exists, because both
                        // are created together below.
                        favoritesFragment.onItemsLoaded(UIUtilities.filterSaved(mapItems, UIUtilities.getSavedIds(pageInstance.getActivity(), prefs, null, true)));
                    }
                    // The save icon of the selected map item is updated to level 1 when saved and
                    // 0 otherwise.
                    if (mapFragment == null || SpecialSectionMapFragment.selectedItem == null) {
                        return;
                    }

                    ImageView view = (ImageView) SpecialSectionMapFragment.selectedItemView.findViewById(R.id.cell_button_save);
                    if (view == null) {
                        return;
                    }

                    FragmentActivity ac = SpecialSectionMapFragment.instance.getActivity();
                    SharedPreferences sh = SpecialSectionMapFragment.prefs;
                    SpecialSectionItem sectionItem = SpecialSectionMapFragment.selectedItem;
                    view.setImageLevel(UIUtilities.getSavedIds(ac, sh, null, true).contains(sectionItem.id) ? 1 : 0);
                }
            }
        };
        // From API 33 the receiver must state whether it is exported; the same favorites broadcast
        // is sent by showFavoritesPanel.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(panelReceiver, new IntentFilter(getResources().getString(R.string.deep_link_fav_special_section_item_action)), Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(panelReceiver, new IntentFilter(getResources().getString(R.string.deep_link_fav_special_section_item_action)));
        }

        // Without an attached activity the child panels cannot be made, so only location setup
        // runs.
        if (!isAdded() || getActivity() == null) {
            checkLocation();
            return;
        }

        // Each resume replaces all three child fragments with new instances in their containers.
        SectionItem sectionItem = new SectionItem();
        sectionItem.id = 1000005;
        sectionItem.title = TextUtil.format("J GOLD LIST");
        SpecialSectionListFragment newListFragment = new SpecialSectionListFragment();
        Bundle args = new Bundle();
        args.putParcelable("k_front_page_item", new FrontPageItem(sectionItem, 0));
        newListFragment.setArguments(args);
        listFragment = newListFragment;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.d();
        fragmentTransaction.o(R.id.list_container, listFragment, null);
        fragmentTransaction.f();
        mapFragment = new SpecialSectionMapFragment();
        fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager.d();
        fragmentTransaction.o(R.id.map_container, mapFragment, null);
        fragmentTransaction.f();
        sectionItem = new SectionItem();
        sectionItem.id = 1000004;
        sectionItem.title = TextUtil.format("J GOLD FAVORITES");
        SpecialSectionListFragment favoriteFragment = new SpecialSectionListFragment();
        args = new Bundle();
        args.putParcelable("k_front_page_item", new FrontPageItem(sectionItem, 0));
        favoriteFragment.setArguments(args);
        favoritesFragment = favoriteFragment;
        fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager.d();
        fragmentTransaction.o(R.id.fav_container, favoritesFragment, null);
        fragmentTransaction.f();

        if (isAdded()) {
            // Loading may leave the previous section in place if the file has no items.
            ThirdPartyContentManager.getInstance(getActivity()).loadSection(pageInstance.getContext(), pageInstance.getString(R.string.special_section_local_path_2017));

            SpecialSection specialSection = ThirdPartyContentManager.getInstance(getActivity()).section;
            ArrayList<SpecialSectionItem> listItems = specialSection.items;
            if (listItems.size() > 0) {
                listFragment.onItemsLoaded(listItems);
                ArrayList<SpecialSectionItem> stashedItems = new ArrayList<>();
                // The map gets its own copy of the items rather than the list backing the list
                // fragment.
                SpecialSectionMapFragment.items = stashedItems;
                stashedItems.addAll(listItems);
                favoritesFragment.onItemsLoaded(UIUtilities.filterSaved(listItems, UIUtilities.getSavedIds(pageInstance.getActivity(), prefs, null, true)));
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
        // Restores the last panel chosen; an unknown or missing value falls back to the list.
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


        checkLocation();
    }

    /**
     * Raises the request priority to 100 while the map is visible.
     */
    public final void showMapPanel(final ViewFlipper viewFlipper) {
        if (locationRequest != null) {
            locationRequest.a_4 = 100;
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
        // Sends the favorites broadcast so this fragment's receiver refreshes saved items before
        // the panel shows.
        Intent intent = new Intent(pageInstance.getActivity().getResources().getString(R.string.deep_link_fav_special_section_item_action));
        pageInstance.getActivity().sendBroadcast(intent);
        if (locationRequest != null) {
            locationRequest.a_4 = 102;
        }
        listButton.setImageResource(R.drawable.lower_tab_nav_list_unselected);
        mapButton.setImageResource(R.drawable.lower_tab_nav_map_unselected);
        favButton.setImageResource(R.drawable.lower_tab_nav_save_selected);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefs_special_section_last_panel", "prefs_special_section_favorite");
        editor.apply();
        viewFlipper.setDisplayedChild(2);
        showBottomNav();
    }

    public final void showListPanel(final ViewFlipper viewFlipper) {
        if (locationRequest != null) {
            locationRequest.a_4 = 102;
        }
        listButton.setImageResource(R.drawable.lower_tab_nav_list_selected);
        mapButton.setImageResource(R.drawable.lower_tab_nav_map_unselected);
        favButton.setImageResource(R.drawable.lower_tab_nav_star_unslected);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefs_special_section_last_panel", "prefs_special_section_list");
        editor.apply();
        viewFlipper.setDisplayedChild(0);
        showBottomNav();

        final DefaultConfigManager configManager = (DefaultConfigManager) ((IMainApp) getContext().getApplicationContext()).getConfigManager();
        AdsConfig ads = ((AppConfig) configManager.getAppConfig()).getAds();
        if (ads != null && ads.getAdUnitId() != null) {
            String adUnitId = ads.getAdUnitId();
        }

    }

    public final void showBottomNav() {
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

    /**
     * A null location is ignored, so a failed or timed-out last-location lookup leaves the stored
     * location unchanged.
     */
    public final void updateLocation(Location location) {
        if (location != null) {
            SpecialSectionLocationManager.getInstance().currentLocation = location;

            if (mapFragment != null && SpecialSectionLocationManager.getInstance().locationEnabled) {
                // Without a map or a marker yet, a marker is added; otherwise the existing marker
                // is moved.
                if ((SpecialSectionMapFragment.googleMap == null) || (SpecialSectionMapFragment.userMarker == null)) {
                    SpecialSectionMapFragment.addUserLocationMarker();

                } else {
                    Location l = SpecialSectionLocationManager.getInstance().currentLocation;
                    Marker m = SpecialSectionMapFragment.userMarker;
                    LatLng ll = new LatLng(l.getLatitude(), l.getLongitude());
                    try {
                        m.a.b2(ll);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                }
            }
        }
    }

    /**
     * Starts updates and then blocks the calling thread for up to 30 seconds waiting for the last
     * known location.
     */
    @Override
    public final void onConnected(Bundle bundle) {
        if (UIUtilities.hasLocationPermission(pageInstance.getActivity(), rootView)) {

            startLocationUpdates();
            Location loc = null;

            zabe client = apiClient;

            Api.ClientKey clientKey = zzbp.k;
            boolean needVar = client != null;
            String errorMessage = "GoogleApiClient parameter is required.";
            Preconditions.a(errorMessage, needVar);
            Api.Client client2 = (Api.Client) client.o.get(clientKey);
            String errorMessage2 = "Appropriate Api was not requested.";
            Preconditions.k(client2, errorMessage2);
            zzda locationClient = (zzda) client2;
            AtomicReference atomicInt = new AtomicReference();
            CountDownLatch countDownLatch = new CountDownLatch(1);
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
            try {
                new LastLocationRequest.Builder();
                // Long.MAX_VALUE places no age limit on the returned last location.
                locationClient.Q(new LastLocationRequest(Long.MAX_VALUE, 0, false, null, null), taskCompletionSource);
            } catch (Exception e) {
                updateLocation(loc);
                return;
            }


            zzai completionListener = new zzai(atomicInt, countDownLatch);
            taskCompletionSource.a.b(completionListener);
            boolean interrupted = false;
            try {
                // Wait up to 30 seconds for the last known location, even if interrupted
                long timeout = TimeUnit.SECONDS.toNanos(30L);
                long last = System.nanoTime();
                boolean completed;
                for (; ; ) {
                    try {
                        completed = countDownLatch.await(timeout, TimeUnit.NANOSECONDS);
                        break;
                    } catch (InterruptedException ie) {
                        interrupted = true;
                        long now = System.nanoTime();
                        // After an interrupt the wait resumes with only the remaining time, so the
                        // 30 seconds are not restarted.
                        timeout += last - now;
                        last = now;
                    }
                }

                // On timeout the location stays null.
                if (completed) {
                    loc = (Location) atomicInt.get();
                }

            } finally {
                // Restores the interrupt status that was swallowed while waiting.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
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
