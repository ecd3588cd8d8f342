package com.obrevik.OBREVIK;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.listing.NetworkHelper;
import app.listing.Property;
import app.listing.SearchItem;
import app.ui.AhoyArrayRequest;
import app.ui.AhoyObjectRequest;
import app.ui.AnalyticsWrapper;
import app.ui2.PropertyPageView;

import location.DefaultLocation;
import uri.LatLngParser;
import permissions.PermissionChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen that draws search results as pins, fetches more as the viewport moves, and shows the
 * selected property in a sliding panel.
 */
public class MapSearchActivity extends AppCompatActivity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {
    private static final int FILTER_REQUEST = 2006;
    private static final String DEFAULT_FILTER_QUERY = "";
    private static final int DEFAULT_MAP_ZOOM = 12;
    /**
     * DISTANCE_TO_FETCH_MORE is half of MAX_RADIUS. MAX_RADIUS is sent as the search radius, and
     * the other value sets how far the viewport may drift before a new search.
     */
    private static final double MAX_RADIUS = 0.4;
    private static final double DISTANCE_TO_FETCH_MORE = 0.2;
    private static final int MAX_MARKERS = 100;
    private static final String RESULTS_STRING_FORMAT = "%d of %d results shown. Zoom to see more";
    private static final double ZOOM_TO_REDRAW_ALL_MARKERS = 16.0;
    private static final int REQUEST_LOCATION_FOR_LIST = 0;
    /**
     * onCameraChange sends the camera back to this zoom whenever it goes lower.
     */
    private static final float MIN_ZOOM_LEVEL = 10.49f;
    /**
     * Divides the panel height's offset in onMarkerClick.
     */
    private static final double PANEL_HEIGHT_DIVISOR = 2.0;

    private SlidingUpPanelLayout slidingPanel;
    private TextView pinRevealBanner; // banner showing user how many of search results fit on the map
    private Property propertyInfoWindow; // property for the property details page, populates with activity data
    private PropertyPageView propertyPageController;
    private SearchItem[] searchResults; // all listings returned from a search
    private SearchItem selectedProperty; // a specific property selected by the user
    private GoogleMap map;
    private Menu optionsMenu; // fields to hold search filters, search coordinates, api results and the current location
    private Double latitude;
    private Double longitude;
    private String filterQuery;
    private Uri launchUri;
    private Location lastLocation;
    private Map<Marker, SearchItem> pinsByMarker = new HashMap<>();
    // property ids the user has already viewed, so their markers can be drawn as viewed
    private HashSet<Integer> viewedPropertyIds = new HashSet<>();
    private LocationManager locationManager;
    private ProgressDialog searchProgressDialog;
    private AlertDialog exitDialog;
    private AlertDialog errorDialog;
    private boolean firstLoad;
    private long bannerHideTime; // time at which to hide banner showing number of results
    private ActionBar actionBar;
    private NetworkHelper requestHelper = null;
    private boolean locationPermissionGranted;

    /**
     * One-shot flag that starts true. onMarkerClick sets it false just before centring on the pin,
     * so onCameraChange skips the panel calls for that one camera move and then sets it back to
     * true.
     */
    private boolean skipNextCameraSlide = true;


    // check if location permission is granted
    private void checkLocationPermission() {
        // Does nothing once onMapReady has set the map, so later resumes do not request again.
        if (map == null) {
            PermissionChecker checker = new PermissionChecker(this);

            String locationFinePermission = Manifest.permission.ACCESS_FINE_LOCATION;
            boolean hasLocPermission = checker.hasPermission(locationFinePermission);
            if (!hasLocPermission) {
                // Request the fine location permission
                ActivityCompat.requestPermissions(this, new String[] { locationFinePermission }
                        , REQUEST_LOCATION_FOR_LIST);
            } else {
                locationPermissionGranted = true;
                initMap();
            }
        }
    }

    // animate a banner which displays # of search results which match the map zoom level
    private void showBanner() {
        // Animates in only when the banner is hidden, so repeated redraws do not restart the
        // slide.
        if (pinRevealBanner != null && !pinRevealBanner.isShown()) {
            pinRevealBanner.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            pinRevealBanner.startAnimation(anim);
        }
    }

    // shows a dialog letting the user know there were errors fetching search results
    private void showFiltersErrorDialog() {
        // Built once and reused. A later call only re-shows it if it is not already showing.
        if (errorDialog == null) {
            errorDialog =
                    new AlertDialog.Builder(this)
                            .setTitle("Error fetching results")
                            .setMessage("Please try applying filters.")
                            .setCancelable(false)
                            .setPositiveButton("Take me to the filters",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(MapSearchActivity.this,
                                                    FiltersActivity.class);
                                            startActivityForResult(intent, FILTER_REQUEST);
                                        } })
                            .create();
            errorDialog.show();
        } else if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    // method to show dialog prompting user to confirm exit when main screen of app reached
    private void confirmExit() {
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_exit)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Calls the superclass directly, because this class's
                                    // onBackPressed would open this dialog again.
                                    MapSearchActivity.super.onBackPressed();
                                } })
                    .setNegativeButton("No", null).show();
        } else if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    // method to show action bar items as visible
    private void showMenuItem(int id) {
        MenuItem item = optionsMenu.findItem(id);
        item.setVisible(true);
        refreshOptionsMenu();
    }

    // progress dialog displayed when fetching search results
    private void showSearchProgress() {
        // ProgressDialog.show creates and shows the dialog in one call. Later calls reuse the same
        // instance.
        if (searchProgressDialog == null) {
            searchProgressDialog =
                    ProgressDialog.show(this, "",
                            getResources().getString(R.string.searching_dialog_message));
        } else if (!isFinishing() && !searchProgressDialog.isShowing()) {
            searchProgressDialog.show();
        }
    }

    // hide banner after five seconds (hides if nothing has been shown onscreen within last 4 seconds)
    private void scheduleBannerHide() {
        // Each call pushes the deadline 4 seconds ahead and posts a check 5 seconds later, and
        // only a check that runs after the latest deadline hides the banner. With calls at 0 s and
        // 3 s the deadline is 7 s, so the check at 5 s does nothing and the check at 8 s hides it.
        bannerHideTime = System.currentTimeMillis() + 4000;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                // Skips the animation when the banner is already hidden.
                if (System.currentTimeMillis() > bannerHideTime && pinRevealBanner.isShown()) {
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    pinRevealBanner.startAnimation(anim);
                    pinRevealBanner.setVisibility(View.INVISIBLE);
                }
            }
        }, 5000);
    }

    // re-prepares the options menu once it has been created
    private void refreshOptionsMenu() {
        if (optionsMenu != null) {
            onPrepareOptionsMenu(optionsMenu);
        }
    }

    // destroy the error dialog when finished
    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    // destroys the exit dialog when the app exits
    private void dismissExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    // removes the search progress dialog
    private void dismissSearchProgress() {
        if (searchProgressDialog != null && searchProgressDialog.isShowing()) {
            searchProgressDialog.dismiss();
        }
    }

    // method to find lat / lng via maps API to move to an address
    private void geocodeAddressViaApi(String q) {
        // Every character but letters, digits and "_-!.~'()*" is escaped, spaces as %20.
        String queryString = Uri.encode(q);

        String apiQuery = getString(R.string.geocoding_api_url)
                + queryString + "&sensor=false";

        AhoyObjectRequest apiRequest = new AhoyObjectRequest(apiQuery, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject location = response.getJSONArray("results")
                                    .getJSONObject(0)
                                    .getJSONObject("geometry")
                                    .getJSONObject("location");
                            Double newLat = location.getDouble("lat");
                            Double newLng = location.getDouble("lng");
                            // only move the camera when the location actually changed
                            if (!newLat.equals(latitude) ||
                                    !newLng.equals(longitude)) {
                                latitude = newLat;
                                longitude = newLng;
                                moveCamera(latitude, longitude, DEFAULT_MAP_ZOOM, 2000);
                            }
                        } catch (NullPointerException | JSONException e) {
                            AnalyticsWrapper.reportError("Lat/Lng from address GMap API", "not fatal", e);
                            // in the unlikely event we can't get a json value but there's no error
                            latitude = DefaultLocation.LAT;
                            longitude = DefaultLocation.LNG;
                            moveCamera(latitude, longitude, DEFAULT_MAP_ZOOM, 2000);
                        }
                        // Runs after both the moved and unchanged cases, so filters are applied
                        // even when the location stays the same.
                        fetchSearchResults(buildSearchUrl());
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AnalyticsWrapper.reportError("Volley Error Response. Lat/Lng GMap API",
                                "not fatal", error);
                        // in the unlikely event we can't get a json value due to volley error
                        latitude = DefaultLocation.LAT;
                        longitude = DefaultLocation.LNG;
                        moveCamera(latitude, longitude, DEFAULT_MAP_ZOOM, 2000);
                        fetchSearchResults(buildSearchUrl());
                    }
                });

        NetworkHelper requestHelper = getRequestHelper();

        // Offline, no request is queued, and the progress dialog opened by geocodeAddress is
        // dismissed here.
        if (requestHelper.isNetworkAvailable()) {
            GlobalState.getInstance().addRequest(apiRequest);
        } else {
            dismissSearchProgress();
            requestHelper.showNoNetworkDialog();
        }
    }

    // retrieve search results from the backend, /search/get_property_results
    private void fetchSearchResults(String query) {
        // Progress is shown before the network check, which is why the offline branch dismisses it
        // again.
        showSearchProgress();
        GlobalState global = GlobalState.getInstance();

        AhoyArrayRequest mapRequest =
                new AhoyArrayRequest(query, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Replaces the whole result array once every item has parsed. Each item
                            // gets its position in the response as its second argument.
                            SearchItem[] items = new SearchItem[response.length()];
                            for (int i = 0 ; i < response.length(); i++) {
                                JSONObject item = response.getJSONObject(i);
                                items[i] = new SearchItem(item, i);
                            }
                            searchResults = items;
                            // redraw markers now that search results exist
                            updateMarkers();
                            dismissSearchProgress();
                        } catch (JSONException e) {
                            AnalyticsWrapper.reportError("fetchSearchResults JSONException", "not fatal", e);
                            // as for a failed request: the earlier results stay
                            dismissSearchProgress();
                            showFiltersErrorDialog();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide the search progress dialog and show the error message
                        dismissSearchProgress();
                        AnalyticsWrapper.reportError("Map Search Load Failure", "" +
                                getRequestHelper().describeError(error), error);
                        showFiltersErrorDialog();
                    }
                });

        NetworkHelper requestHelper = getRequestHelper();
        if (requestHelper.isNetworkAvailable()) {
            global.addRequest(mapRequest);
        } else {
            dismissSearchProgress();
            requestHelper.showNoNetworkDialog();
        }
    }

    // decode address to latitude and longitude coordinates
    private void geocodeAddress(String location) {
        showSearchProgress();

        Geocoder geocoder = new Geocoder(this);
        List<Address> addresses = null;
        try {
            // Runs on the calling thread and blocks until the lookup returns. It asks for at most
            // one result.
            addresses = geocoder.getFromLocationName(location, 1);
        } catch (IOException e) {
            // on failure, fall back to the network geocoding api below
            AnalyticsWrapper.reportError("Geocoder getLocationFromName failed - getLatLngFromAddress","not fatal",e);
        }

        // With no result, or after an IOException, the address goes to the network geocoding
        // request instead.
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            Double newLat = address.getLatitude();
            Double newLng = address.getLongitude();

            if (newLat != null && newLng != null) {
                latitude = newLat;
                longitude = newLng;
                moveCamera(latitude, longitude, DEFAULT_MAP_ZOOM, 2000);
            }
            fetchSearchResults(buildSearchUrl());
        } else {
            geocodeAddressViaApi(location);
        }
    }

    private String buildSearchUrl() {
        // filterQuery is appended verbatim, so a non-empty value has to begin with "&". The
        // default is empty.
        return getResources().getString(R.string.obrevik_server_host) + "search/get_property_results.json?" +
                "lat=" + latitude +
                "&lng=" + longitude +
                "&radius=" + MAX_RADIUS +
                filterQuery;
    }

    // method to hide action bar items
    private void hideMenuItem(int id) {
        MenuItem item = optionsMenu.findItem(id);
        item.setVisible(false);
        refreshOptionsMenu();
    }

    // animate the camera to the given coordinates and zoom level
    private void moveCamera(Double lat, Double lng, float zoom, int durationMs) {
        // A null coordinate or a map that is not ready makes this a silent no-op.
        if (lat != null && lng != null) {
            if (map != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom), durationMs, null);
            }
        }
    }

    // attempt to resolve a latitude and longitude value, if none available
    // defer to older behavior where no specific place-name is provided
    protected void resolveInitialLocation() {
        // A launch URI takes precedence over device location. parseLatLngFromUri always returns a
        // LatLng, falling back to the default location.
        if (launchUri != null) {
            LatLng rawCoords = parseLatLngFromUri(launchUri.toString());
            latitude = rawCoords.latitude;
            longitude = rawCoords.longitude;
        } else {
            // attempt to follow last-known behavior...
            // 1) try to grab the network location
            lastLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
            // 2) if network location isn't available,
            // try to grab the GPS location
            if (lastLocation == null) {
                lastLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
            }
            // 3) if neither can be determined,
            // launch into the location-free FiltersActivity
            if (lastLocation == null) {
                try
                {
                    // Can throw SecurityException without the location permission. It is reported
                    // and the filters screen still opens.
                    map.setMyLocationEnabled(locationPermissionGranted);
                }
                catch (SecurityException e)
                {
                    FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
                }

                Intent filtersIntent = new Intent(this, FiltersActivity.class);
                filtersIntent.putExtra("filter activity actionbar up action", true);
                startActivityForResult(filtersIntent, FILTER_REQUEST);
            } else { // if it can be determined, create a last know lat/lng
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            }
        }
    }

    // initialize the map
    protected void initMap() {
        // getMapAsync delivers the map later through onMapReady, and the map field stays null
        // until then.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

        // wait for map ready to be properly called
        mapFragment.getMapAsync(this);
    }

    // show the details for a property when a map marker is clicked
    public void showPropertyDetails(Property selectedProperty) {
        GlobalState appState = (GlobalState) getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        propertyPageController.bindProperty(selectedProperty, appState, inflater, getSupportFragmentManager(), this);
        // The cache is set after the page is bound to the same property.
        appState.setListingCache(selectedProperty);
    }

    @Override
    public void onMapReady(GoogleMap m)
    {
        // The map must be set before initLocationAndSearch runs. moveCamera and updateMarkers do
        // nothing while it is null.
        map = m;

        try
        {
            // This call can throw SecurityException without the location permission. It is
            // reported, not rethrown, so map setup continues.
            m.setMyLocationEnabled(locationPermissionGranted);
        }
        catch (SecurityException e)
        {
            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
        }

        // register map listeners, including pin clicks
        map.setOnMarkerClickListener(this);
        map.setOnCameraChangeListener(this);
        map.setOnMapClickListener(this);
        map.getUiSettings().setMapToolbarEnabled(false);

        // IMPORTANT that this happens after the above code!!
        initLocationAndSearch();
    }

    // Handle viewport changes when camera moved
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        // When true, every camera change enables sliding and runs the panel call. When false, the
        // flag is consumed and the panel is left as the marker click set it.
        if (skipNextCameraSlide) {
            slidingPanel.setTouchEnabled(true);
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            skipNextCameraSlide = true;
        }

        // Keep the zoom limit
        if (cameraPosition.zoom < MIN_ZOOM_LEVEL) {
            map.moveCamera(CameraUpdateFactory.zoomTo(MIN_ZOOM_LEVEL));
            return;
        }

        LatLngBounds viewBounds = map.getProjection().getVisibleRegion().latLngBounds;

        // Until an origin exists nothing is fetched or redrawn here.
        if (latitude != null && longitude != null) {
            // A new search starts once any viewport edge lies more than DISTANCE_TO_FETCH_MORE
            // degrees from the search origin, and the origin then moves to the viewport centre.
            // With the origin at latitude 40.0, a north edge at 40.25 passes 40.2 and triggers a
            // fetch. Smaller moves only redraw from the results already held.
            if ((viewBounds.northeast.latitude > latitude + DISTANCE_TO_FETCH_MORE)
                    || (viewBounds.northeast.longitude > longitude + DISTANCE_TO_FETCH_MORE)
                    || (viewBounds.southwest.latitude < latitude - DISTANCE_TO_FETCH_MORE)
                    || (viewBounds.southwest.longitude < longitude - DISTANCE_TO_FETCH_MORE)) {
                // update search origin to new viewport center
                LatLng viewportCenter = viewBounds.getCenter();
                latitude = viewportCenter.latitude;
                longitude = viewportCenter.longitude;
                fetchSearchResults(buildSearchUrl());
            } else {
                // updateMarkers reads searchResults directly, so it must not run before the first
                // response has filled it.
                if(searchResults != null) {
                    updateMarkers();
                }
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        slidingPanel.setTouchEnabled(true);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    // set location based on latlng values from parameters
    protected void setLocationFromParams(String latString, String lngString) {
        if (latString != null && lngString != null) {
            Double lat;
            Double lng;
            try {
                lat = Double.parseDouble(latString);
                lng = Double.parseDouble(lngString);
            } catch (NumberFormatException e) {
                // Not a coordinate: the current location is kept.
                return;
            }

            // A value of exactly 0.0 for either coordinate is treated as missing and the current
            // location is kept.
            if (lat != 0.0 && lng != 0.0) {
                latitude = lat;
                longitude = lng;
                // Camera and dialog work is posted to the UI thread, whichever thread calls this
                // method.
                runOnUiThread(new Runnable() {
                    public void run() {
                        moveCamera(latitude, longitude, DEFAULT_MAP_ZOOM, 2000);
                        fetchSearchResults(buildSearchUrl());
                    }
                });
            }
        }
    }

    protected void registerAppsFlyerListener() {
        AppsFlyerConversionListener conversionListener =
                new AppsFlyerConversionListener() {
                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> map) {
                        // The af_dp value is read as a URL and only its lat and lng query values
                        // are used.
                        String afDeepLink = map.get("af_dp");
                        if (afDeepLink != null && !afDeepLink.isEmpty()) {
                            UrlQuerySanitizer q = new UrlQuerySanitizer(afDeepLink);
                            String appsFlyerLat = q.getValue("lat");
                            String appsFlyerLng = q.getValue("lng");
                            setLocationFromParams(appsFlyerLat, appsFlyerLng);
                        }
                    }

                    @Override
                    public void onInstallConversionFailure(String s) {
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> map) {
                        if (map != null) {
                            String appsFlyerLat = map.get("lat");
                            String appsFlyerLng = map.get("lng");
                            setLocationFromParams(appsFlyerLat, appsFlyerLng);
                        }
                    }

                    @Override
                    public void onAttributionFailure(String s) {
                    }
                };
        AppsFlyerLib.getInstance().registerConversionListener(getApplicationContext(), conversionListener);
    }

    protected void initLocationAndSearch() {
        // The location must be resolved before the camera move and the search URL, which both read
        // latitude and longitude.
        resolveInitialLocation();
        moveCamera(latitude, longitude, DEFAULT_MAP_ZOOM, 2000);
        fetchSearchResults(buildSearchUrl());
    }

    // receive messages from other activities
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // hide the slide panel from any previous property page fragments
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);


                // grab the updated filters
                filterQuery = data.getStringExtra("filter string");
                String specifiedLocation = data.getStringExtra("new city, state filter location");
                // override current coords with new address if one has been set
                if (specifiedLocation.length() > 0) {
                    geocodeAddress(specifiedLocation);
                } else {
                    fetchSearchResults(buildSearchUrl());
                }
            }
        }
    }

    // Back button handles exiting the property page and confirm exit dialog flow
    @Override
    public void onBackPressed() {
        // clean up before showing the map search results screen if the property details page is visible
        if ((slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) ) {
            PropertyPageFragment propertyPageFragment = (PropertyPageFragment) getFragmentManager().
                    findFragmentById(R.id.property_page);
            LockableScrollView propertyPageScroll = propertyPageFragment.getScrollView();
            // The page scroll is reset before the panel call.
            propertyPageScroll.scrollTo(0, 0);
            slidingPanel.setTouchEnabled(true);
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            // close up the slide panel when moving from the map search activity to the main search (where all filters apply)
        } else if (slidingPanel != null && slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            // display confirm exit dialogue if the user presses back from the map/search activity
        } else {
            confirmExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The conversion listener is registered before deep link data is sent.
        registerAppsFlyerListener();
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        Intent launchIntent = getIntent();
        if (launchIntent.getBooleanExtra(
                "exit all activities associates with application and finish", false)) {
            finish();
        }
        // reset first load to true to track open map screens
        firstLoad = true;
        filterQuery = DEFAULT_FILTER_QUERY;
        AnalyticsWrapper.trackScreen("Map Search");
        selectedProperty = null;
        propertyInfoWindow = null;


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_search);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);

        setSupportActionBar(myToolbar);
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Read later by resolveInitialLocation, once the map is ready.
        launchUri = launchIntent.getData();
        findViewById(R.id.iv_list_item_street_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedProperty != null) {
                    AnalyticsWrapper.trackEvent("Click", "Open Street View", "From Map Search Item");
                    Intent streetViewIntent = new Intent(MapSearchActivity.this, StreetViewActivity.class);
                    streetViewIntent.putExtra("street view activity lat to show", selectedProperty.getLat());
                    streetViewIntent.putExtra("street view activity lng to show", selectedProperty.getLng());
                    startActivity(streetViewIntent);
                }
            }
        });

        findViewById(R.id.iv_list_item_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedProperty != null && selectedProperty.hasVideos()) {
                    AnalyticsWrapper.trackEvent("Click", "Open YouTube Video", "From Map Search Item");
                    Intent youTubeIntent = new Intent(MapSearchActivity.this, YouTubeVideoActivity.class);
                    youTubeIntent.putExtra("you tube activity video id", selectedProperty.getFirstYoutubeId());
                    startActivity(youTubeIntent);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_search, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // dismiss any open dialogues before passing on
        dismissSearchProgress();
        dismissExitDialog();
        dismissErrorDialog();
        getRequestHelper().dismissDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks; any other item acts as the back button
        int id = item.getItemId();

        if (id == R.id.action_filters) {
            Intent filterIntent = new Intent(MapSearchActivity.this, FiltersActivity.class);
            // Sent as strings, so a null coordinate arrives as the text "null".
            filterIntent.putExtra("filter activity lat before entering filters", "" + latitude);
            filterIntent.putExtra("filter activity lng before entering filters", "" + longitude);
            startActivityForResult(filterIntent, FILTER_REQUEST);
        } else if (id == R.id.action_list_search) {
            // start the list activity
            GlobalState listState = GlobalState.getInstance();
            // The list is built only from drawn markers that are inside the viewport. Results left
            // off the map by the marker cap are not passed on.
            listState.listings = new ArrayList<>();
            LatLngBounds viewportBounds = map.getProjection().getVisibleRegion().latLngBounds;
            for (Marker currentMarker : pinsByMarker.keySet()) {
                if (viewportBounds.contains(currentMarker.getPosition())) {
                    listState.listings.add(pinsByMarker.get(currentMarker));
                }
                Collections.sort(listState.listings);
            }
            Intent listActivityIntent = new Intent(MapSearchActivity.this, ListSearchActivity.class);
            startActivity(listActivityIntent);
        } else if (id == R.id.action_share) {
            propertyPageController.shareProperty();
        } else {
            onBackPressed();
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The property page asks for CALL_PHONE under the same request code, so its answer is
        // told apart by the permission and handed on to the page.
        if (permissions.length == 1 && Manifest.permission.CALL_PHONE.equals(permissions[0])) {
            propertyPageController.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Reset first, so any result other than a single grant leaves the flag false. An empty
        // grant array counts as denied.
        locationPermissionGranted = false;
        if (requestCode == REQUEST_LOCATION_FOR_LIST)
        {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                locationPermissionGranted = true;
            }
            else
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    // let the user know that location-dependent features
                    // are limited without the permission
                    AlertDialog.Builder rationaleDialogBuilder = new AlertDialog.Builder(this);
                    rationaleDialogBuilder
                            .setTitle("Unable to fetch location")
                            .setMessage("Please enable location services.")
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    rationaleDialogBuilder.create().show();
                }
            }
            // The map is initialised whether the permission was granted or denied.
            initMap();
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLocationPermission();
        if (firstLoad) {
            // reset to false after first run
            firstLoad = false;
            if (selectedProperty == null) {
                if (slidingPanel != null) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            }
        }
    }

    // set up the property page and sliding panel when the activity starts
    @Override
    protected void onStart() {
        super.onStart();
        // initialize the property page controller
        if(propertyPageController == null) {
            propertyPageController = new PropertyPageView(this);
        }

        final PropertyPageFragment pageFragment =
                (PropertyPageFragment) getFragmentManager().findFragmentById(R.id.property_page);

        pinRevealBanner = (TextView) findViewById(R.id.pin_reveal_banner);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        if (firstLoad) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelExpanded(View panel) {
                // listen for when property page panel is shown
                if (selectedProperty != null) {
                    LockableScrollView propertyPageScroll = pageFragment.getScrollView();
                    propertyPageScroll.setScrollingEnabled(true);
                    // hide map search items
                    hideMenuItem(R.id.action_list_search);
                    hideMenuItem(R.id.action_filters);
                    // show property page items
                    showMenuItem(R.id.action_share);
                    actionBar.setDisplayHomeAsUpEnabled(true);

                    // Sliding is disabled while the property page is open. Back press and marker
                    // clicks enable it again.
                    slidingPanel.setTouchEnabled(false);
                    if (!selectedProperty.getSlideUrl().isEmpty()) {
                        propertyPageController.showSlideshow();
                    } else {
                        propertyPageController.releaseSlideshow();
                    }
                    AnalyticsWrapper.trackScreen("Property Page");
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
                if (selectedProperty != null) {
                    LockableScrollView propertyPageScroll = pageFragment.getScrollView();
                    // reset scroll first if returning to property page
                    propertyPageScroll.scrollTo(0, 0);
                    propertyPageScroll.setScrollingEnabled(false);
                    showMenuItem(R.id.action_list_search);
                    showMenuItem(R.id.action_filters);
                    hideMenuItem(R.id.action_share);
                    actionBar.setDisplayHomeAsUpEnabled(false);

                    propertyPageController.hideSlideshow();
                    propertyPageController.showMediaItem(selectedProperty);
                }
            }
        });
    }

    // when a map marker is clicked
    @Override
    public boolean onMarkerClick(Marker marker) {

        // track marker selection
        AnalyticsWrapper.trackEvent("Click", "Open Map Tile", "Map Pin Click");

        // An unknown marker returns false, which lets the map's default marker click behaviour
        // run.
        selectedProperty = pinsByMarker.get(marker);

        if (selectedProperty == null) {
            return false;
        }

        // store this property ID as viewed for later marker drawing
        viewedPropertyIds.add(selectedProperty.getPropertyId());
        marker.setIcon(selectedProperty.getPinIcon());
        propertyPageController.showMediaItem(selectedProperty);

        NetworkImageView image = (NetworkImageView) findViewById(R.id.list_item_image);
        String imageUrlString = selectedProperty.getSlideUrl();

        image.setErrorImageResId(R.drawable.no_photos);
        GlobalState global = GlobalState.getInstance();
        // The no-photo image is the default only when there is no URL. 0 clears any default left
        // from an earlier pin.
        if (imageUrlString.isEmpty()) {
            image.setDefaultImageResId(R.drawable.no_photos);
        } else {
            image.setDefaultImageResId(0);
        }
        image.setImageUrl(imageUrlString, global.getImageLoader());
        propertyPageController.hideSlideshow();
        slidingPanel.setTouchEnabled(true);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        // if the property to show is different than one shown previously, redraw
        int newPropId = selectedProperty.getPropertyId();
        // The Property is rebuilt only when a different id is selected. onPropertyLoadError clears
        // it so the same id is loaded again.
        if (propertyInfoWindow == null || newPropId != propertyInfoWindow.getId()) {
            propertyInfoWindow = new Property(this, newPropId);
        }

        // now we need to adjust the map viewport so we can see the full sliding panel with the pin
        double viewPortRange;
        LatLng originalPinPosition = marker.getPosition();


        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        LatLngBounds viewBounds = map.getProjection().getVisibleRegion().latLngBounds;
        viewPortRange = viewBounds.northeast.latitude - viewBounds.southwest.latitude;

        float height = outMetrics.heightPixels;
        float slidePanelHeight =  getResources().getDimension(R.dimen.slide_up_panel_height);

        // Shifts the camera centre south of the pin by a share of the panel height converted to
        // degrees, so the pin stays visible above the panel. For example, with a 0.1 degree
        // visible span, a 2000 px display and a 600 px panel the shift is 600 * (0.1 / 2000) / 2.0
        // = 0.015, so a pin at 40.0 gets a centre at 39.985. The constant divides the offset, so
        // 2.0 shifts by half the panel height. Height is the full display height, not the map
        // view's height.
        LatLng newCenter = new LatLng(
                originalPinPosition.latitude - slidePanelHeight * (viewPortRange / height) / PANEL_HEIGHT_DIVISOR,
                originalPinPosition.longitude
        );


        // Set just before the move so the resulting camera change leaves the panel alone.
        skipNextCameraSlide = false;
        // Keeps the current zoom and uses a short 300 ms animation.
        moveCamera(newCenter.latitude, newCenter.longitude, map.getCameraPosition().zoom, 300);

        return true;
    }

    public NetworkHelper getRequestHelper() {
        if (requestHelper == null) {
            requestHelper = new NetworkHelper(this);
        }
        return requestHelper;
    }


    /**
     * Tries, in order, coordinates in the decoded query, then a geocode of an address built from
     * the URL, then DefaultLocation. A null input, or one that cannot be decoded, skips the first
     * two.
     */
    protected LatLng parseLatLngFromUri(String rawUrl) {
        Double lat = DefaultLocation.LAT;
        Double lng = DefaultLocation.LNG;
        Geocoder geocoder = null;
        List<Address> addresses = null;
        String decodedUrl = null;

        if (rawUrl == null) {
            return new LatLng(lat, lng);
        }

        try {
            decodedUrl = URLDecoder.decode(rawUrl, "UTF-8");
        } catch (Exception e) {
            //Note: this event is considered to not be fatal because it means that the lat/lng are default
            AnalyticsWrapper.reportError("Decoding URL from getLatLngFromParsedUri failed - onCreate","not fatal", e);
            return new LatLng(lat, lng);
        }

        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(decodedUrl);
        LatLng latLng = LatLngParser.parseQuery(sanitizer);

        if (latLng != null) {
            return latLng;
        }

        String addressString = LatLngParser.buildAddressQuery(decodedUrl);
        geocoder = new Geocoder(this);

        try {
            addresses = geocoder.getFromLocationName(addressString, 1);
        } catch (IOException e) {
            // in the unlikely event we can't do a fwd geocode lookup
            //Note: this event is considered to not be fatal because it means that the lat/lng are default
            AnalyticsWrapper.reportError("Geocoder getLocationFromName failed - onCreate","not fatal",e);
        }

        if (addresses != null && !addresses.isEmpty()) {
            lat = addresses.get(0).getLatitude();
            lng = addresses.get(0).getLongitude();
        }

        return new LatLng(lat,lng);
    }

    // returns the last known location for the given provider, or null if unavailable
    protected Location getLocationByProvider(String provider) {
        Location location = null;
        // A null provider returns null without touching the location service.
        if (provider == null) { return null; }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            location = locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            // Without the permission this returns null, the same as having no last known fix.
            return null;
        }
        return location;
    }

    // called when a property fails to load; shows an error Toast
    public void onPropertyLoadError() {
        // Clearing the cached property forces the next click on the same pin to load it again.
        propertyInfoWindow = null;
        // Sliding stays disabled until another marker click or back press enables it.
        slidingPanel.setTouchEnabled(false);
        Toast.makeText(getBaseContext(),
                getResources().getString(R.string.error_message_loading_property),
                Toast.LENGTH_SHORT).show();
    }

    private void updateMarkers() {

        // Does nothing before onMapReady has set the map.
        if (pinsByMarker == null || map == null) { return; }

        LatLngBounds viewportBounds = map.getProjection().getVisibleRegion().latLngBounds;
        double eastLng = viewportBounds.northeast.longitude;
        double north = viewportBounds.northeast.latitude;
        double south = viewportBounds.southwest.latitude;
        double westLng = viewportBounds.southwest.longitude;
        Marker marker;
        int currentMarkerCount = 0;
        int markersInViewport = 0;
        double currentLat;
        double currentLng;
        // The marker map below is cleared in the same step, so the two stay in step.
        map.clear();
        // Cleared and refilled on every call, so it only ever holds the markers drawn in this
        // pass.
        pinsByMarker.clear();

        float currentZoom = map.getCameraPosition().zoom;
        for (int currentMarker = 0; currentMarker < searchResults.length; currentMarker++) {
            currentLat = searchResults[currentMarker].getLat();
            currentLng = searchResults[currentMarker].getLng();
            // Strict comparisons, so a result lying exactly on a viewport edge is treated as
            // outside.
            if (currentLat < north && currentLng < eastLng && currentLat > south && currentLng > westLng) {
                // Only the first MAX_MARKERS in-viewport results, in searchResults order, get a
                // marker unless zoom is above ZOOM_TO_REDRAW_ALL_MARKERS. markersInViewport still
                // counts every result in view, so at zoom 14 with 250 in view, 100 are drawn and
                // the count is 250.
                if (currentMarkerCount < MAX_MARKERS || currentZoom > ZOOM_TO_REDRAW_ALL_MARKERS) {
                    marker = map.addMarker( new MarkerOptions()
                            .position(new LatLng(currentLat, currentLng))
                            // the position which determines the centered image
                            .anchor(0.5f, 0.5f)
                            .icon(searchResults[currentMarker].getHighlightedPinIcon())
                    );
                    pinsByMarker.put(marker, searchResults[currentMarker]);
                    // keep track of previous places the user has clicked
                    if (viewedPropertyIds.contains(searchResults[currentMarker].getPropertyId())) {
                        marker.setIcon(searchResults[currentMarker].getPinIcon());
                    }
                    currentMarkerCount++;
                }
                markersInViewport++;
            }
        }

        // make sure to inform the user how many pins were not
        // shown when redrawing, in the case where markers
        // in the query (as passed by the server) in current viewport
        // exceed the marker limit...
        if (currentMarkerCount < markersInViewport) {
            // Locale.US keeps the digits ASCII, for example "100 of 250 results shown. Zoom to see
            // more".
            String resultCountText =  String.format(Locale.US, RESULTS_STRING_FORMAT,
                    currentMarkerCount, markersInViewport);
            pinRevealBanner.setText(resultCountText);
            showBanner();
        } else {
            // drawing all of the markers...
            // if no markers are in the viewport, show the no-results message
            if (markersInViewport == 0) {
                pinRevealBanner.setText(R.string.no_results_on_map);
                showBanner();
            } else {
                // Only the text is updated. showBanner is not called, so a hidden banner stays
                // hidden.
                pinRevealBanner.setText(R.string.all_results_shown);
            }
        }
        // Every redraw restarts the hide countdown, whether or not the banner was shown.
        scheduleBannerHide();
    }

}
