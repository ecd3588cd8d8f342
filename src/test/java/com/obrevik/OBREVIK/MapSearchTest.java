/*
 * Drives the map search screen against StubServer: the first search from the device's last fix,
 * the permission request, the results banner, camera-driven redraws and new searches, pin clicks
 * that open the sliding property panel, the toolbar menu in each panel state, the list screen, and
 * starts from browser links, geocoded addresses and AppsFlyer attribution. Pins are found as child
 * views of the map whose tag is a Marker. Searches are picked out of the server's request log by
 * get_property_results, so lastSearchLat and searches read what the app actually asked for. Most
 * tests start through startAtDefault and wait until the first pins exist before acting.
 */
package com.obrevik.OBREVIK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.listing.SearchItem;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {
    /** Where the stand-in's ID_FULL property lies (its data is generated the same on every run). */
    private static final LatLng FULL_AT = new LatLng(64.747336, -147.300006);
    /**
     * Target used by the link, geocoder and attribution tests; the map camera must land on exactly
     * this LatLng.
     */
    private static final LatLng ANCHORAGE = new LatLng(61.2181, -149.9003);
    /**
     * Captures the lat query value of a search request, for example 64.75475 from
     * get_property_results.json?lat=64.75475&lng=-147.3421.
     */
    private static final Pattern SEARCH_LAT = Pattern.compile("get_property_results\\.json\\?lat=([-0-9.]+)");

    static GoogleMap mapOf(MapSearchActivity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static List<Marker> markersOf(MapSearchActivity activity) {
        List<Marker> markers = new ArrayList<>();
        for (View pin : pinsOf(activity)) {
            markers.add((Marker) pin.getTag());
        }
        return markers;
    }

    /**
     * Only direct children of the map view tagged with a Marker count as pins; other children are
     * skipped.
     */
    private static List<View> pinsOf(MapSearchActivity activity) {
        ViewGroup map = activity.findViewById(R.id.map);
        List<View> pins = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) pins.add(map.getChildAt(i));
        }
        return pins;
    }

    private static View pinAt(MapSearchActivity activity, LatLng at) {
        // Matches by exact LatLng equality, so the coordinates must be the very values the marker
        // was placed at; with no such pin, get() throws NoSuchElementException.
        return pinsOf(activity).stream().filter(pin -> ((Marker) pin.getTag()).getPosition().equals(at)).findFirst().get();
    }

    /** A device at the default place, the app started from the launcher and its first pins drawn. */
    private static MapSearchActivity startAtDefault() throws Exception {
        AppTest.deviceAt(StubServer.DEFAULT_LAT, StubServer.DEFAULT_LNG);
        MapSearchActivity activity = (MapSearchActivity) LauncherTest.startFromLauncher();
        // The condition handed to idleUntil is that the first search has drawn at least one pin.
        AppTest.idleUntil(() -> !markersOf(activity).isEmpty());
        return activity;
    }

    /** Starts the activity the system resolves for a browser link, on a device at the default place. */
    private static MapSearchActivity startFromLink(String url) {
        AppTest.deviceAt(StubServer.DEFAULT_LAT, StubServer.DEFAULT_LNG);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Checks that the manifest routes the browsable link to the map screen, then builds that
        // activity directly with the same intent.
        assertEquals(MapSearchActivity.class.getName(), pm.resolveActivity(link, 0).activityInfo.name);
        MapSearchActivity activity = Robolectric.buildActivity(MapSearchActivity.class, link).setup().get();
        AppTest.idleUntil(() -> !markersOf(activity).isEmpty());
        return activity;
    }

    /** The panel slides with ViewDragHelper, stepped by computeScroll on each drawn frame. */
    private static void settle(SlidingUpPanelLayout panel) {
        // Sixty 16 ms frames advance 960 ms of main-looper time, calling computeScroll after each
        // so the drag helper moves the panel one step per frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    private static double lastSearchLat(StubServer server) {
        // Stays NaN when no search request has been logged, which fails any comparison with a
        // delta.
        double lat = Double.NaN;
        for (String request : server.requests()) {
            Matcher m = SEARCH_LAT.matcher(request);
            // Later matches overwrite earlier ones, so the result is the latitude of the most
            // recent search.
            lat = m.find() ? Double.parseDouble(m.group(1)) : lat;
        }
        return lat;
    }

    private static long searches(StubServer server) {
        // Counts every logged request naming get_property_results, whatever its parameters.
        return server.requests().stream().filter(r -> r.contains("get_property_results")).count();
    }

    private static Menu menuOf(Activity activity) {
        // Items are read from the toolbar's own menu, where the tests check their visibility.
        return ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
    }

    @Test
    public void firstSearchDrawsPinsAroundTheLastFix() throws Exception {
        StubServer server = AppTest.server();
        MapSearchActivity activity = startAtDefault();
        TextView banner = activity.findViewById(R.id.pin_reveal_banner);

        assertEquals(StubServer.DEFAULT_LAT, mapOf(activity).getCameraPosition().target.latitude, 1e-6);
        // The first search asks for the area around the default fix with radius 0.4.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("get_property_results.json?lat=64.75475&lng=-147.3421&radius=0.4")));
        // Exactly 100 pins are drawn at the start, matching the 100 in the banner.
        assertEquals(100, markersOf(activity).size());
        // Passing the text as the message shows the banner's actual wording on failure.
        assertTrue(banner.getText().toString(), banner.getText().toString().matches("100 of \\d+ results shown. Zoom to see more"));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void locationPermissionIsAskedAndTheSearchRunsOnceGranted() throws Exception {
        StubServer server = AppTest.server();
        // Started before deviceAt, so the first thing checked is the permission request the app
        // made.
        MapSearchActivity activity = (MapSearchActivity) LauncherTest.startFromLauncher();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // Nothing may be searched while the request is unanswered.
        assertEquals(0, searches(server));

        AppTest.deviceAt(StubServer.DEFAULT_LAT, StubServer.DEFAULT_LNG);
        // The device is placed first, then the app gets the grant with the request code it used,
        // as the system would hand it back.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        AppTest.idleUntil(() -> !markersOf(activity).isEmpty());
        assertEquals(StubServer.DEFAULT_LAT, lastSearchLat(server), 1e-9);
    }

    @Test
    public void bannerTellsWhenAllOrNoResultsAreShown() throws Exception {
        AppTest.server();
        MapSearchActivity activity = startAtDefault();
        GoogleMap map = mapOf(activity);

        // After zooming in to 14, between 1 and 99 pins remain, and the banner reports all results
        // shown.
        map.moveCamera(CameraUpdateFactory.zoomTo(14));
        AppTest.settle();
        int drawn = markersOf(activity).size();
        assertTrue("" + drawn, drawn > 0 && drawn < 100);
        assertEquals(activity.getString(R.string.all_results_shown), PropertyPageTest.text(activity, R.id.pin_reveal_banner));

        // Moving 0.15 degrees off in both axes at zoom 16 leaves no result on screen, and the
        // banner stays visible with the no-results text.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(StubServer.DEFAULT_LAT + 0.15, StubServer.DEFAULT_LNG + 0.15), 16));
        AppTest.settle();
        assertTrue(markersOf(activity).isEmpty());
        assertEquals(activity.getString(R.string.no_results_on_map), PropertyPageTest.text(activity, R.id.pin_reveal_banner));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pin_reveal_banner).getVisibility());
    }

    @Test
    public void cameraMovesRedrawSearchAgainOrAreHeldAtTheMinimumZoom() throws Exception {
        StubServer server = AppTest.server();
        MapSearchActivity activity = startAtDefault();
        GoogleMap map = mapOf(activity);
        long before = searches(server);

        // A move of 0.05 degrees at zoom 12 must not start a search, yet every pin shown
        // afterwards lies inside the new visible bounds.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(StubServer.DEFAULT_LAT + 0.05, StubServer.DEFAULT_LNG), 12));
        AppTest.settle();
        assertEquals(before, searches(server));
        LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(markersOf(activity).stream().allMatch(m -> view.contains(m.getPosition())));

        // A move of 0.3 degrees does search again, around the new centre latitude.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(StubServer.DEFAULT_LAT + 0.3, StubServer.DEFAULT_LNG), 12));
        AppTest.idleUntil(() -> searches(server) > before);
        assertEquals(StubServer.DEFAULT_LAT + 0.3, lastSearchLat(server), 1e-6);

        // Zooming out to 9 is held at 10.49 exactly (delta 0), the lowest zoom the screen allows.
        map.moveCamera(CameraUpdateFactory.zoomTo(9));
        AppTest.settle();
        assertEquals(10.49f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void pinClickShowsTheResultAndItsPageAndLoadsAgainAfterAFailure() throws Exception {
        StubServer server = AppTest.server();
        MapSearchActivity activity = startAtDefault();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // The next request matching properties/ fails, so the first click errors and the second
        // succeeds.
        server.failNext("properties/");

        pinAt(activity, FULL_AT).performClick();
        AppTest.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_message_loading_property), ShadowToast.getTextOfLatestToast());

        pinAt(activity, FULL_AT).performClick();
        // A second click on the same pin loads the property page, and its address is the condition
        // waited for.
        AppTest.idleUntil(() -> PropertyPageTest.text(activity, R.id.tv_property_page_address).equals("3605 Steese Hwy"));
        settle(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        // Two overlay requests for property 1000: the failed one and the retry.
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET /properties/1000/search_overlay.json")).count());
        assertEquals("$ 1,000 - 1,750", PropertyPageTest.text(activity, R.id.list_item_rent_range));
        assertEquals("Studio - 3 Beds", PropertyPageTest.text(activity, R.id.list_item_bed_range));
        assertEquals("Aurora Heights Apartments", PropertyPageTest.text(activity, R.id.list_item_display_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_list_item_verified).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_list_item_play).getVisibility());
        // The slide image for the property is fetched as well; its request is waited for rather
        // than assumed.
        AppTest.idleUntil(() -> server.requests().contains("GET /images/slide/1000.png"));
        assertEquals(R.drawable.pin_red, ((Marker) pinAt(activity, FULL_AT).getTag()).getIcon().getResourceId());
    }

    @Test
    public void searchAnswerThatFailsToParseShowsTheErrorAndKeepsTheEarlierResults() throws Exception {
        StubServer server = AppTest.server();
        MapSearchActivity activity = startAtDefault();
        // The next search answer is the body [null], which the app fails to parse.
        server.answerNext("search/", "[null]");
        // Returning from the filters screen with empty filter and location extras starts that
        // search.
        shadowOf(activity).clickMenuItem(R.id.action_filters);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("filter string", "").putExtra("new city, state filter location", ""));

        AppTest.idleUntil(() -> "Error fetching results".equals(PropertyPageTest.dialogTitle()));
        // No progress dialog may be left showing after the error.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Zooming in still shows pins, so the results from before the failed search were kept.
        mapOf(activity).moveCamera(CameraUpdateFactory.zoomTo(13));
        AppTest.settle();
        assertFalse(markersOf(activity).isEmpty());
    }

    @Test
    public void expandedPanelOffersShareAndBackStepsOutToTheExitQuestion() throws Exception {
        AppTest.server();
        MapSearchActivity activity = startAtDefault();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        Menu menu = menuOf(activity);
        pinAt(activity, FULL_AT).performClick();
        // Waits for the property page address to be filled in before expanding the panel.
        AppTest.idleUntil(() -> !PropertyPageTest.text(activity, R.id.tv_property_page_address).isEmpty());

        panel.setPanelState(PanelState.EXPANDED);
        settle(panel);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        // While expanded, the toolbar shows share and hides list and filters.
        assertTrue(menu.findItem(R.id.action_share).isVisible());
        assertFalse(menu.findItem(R.id.action_list_search).isVisible());
        assertFalse(menu.findItem(R.id.action_filters).isVisible());

        // A downward drag from the top of the open page acts as back.
        MapScreenPartsTest.drag(((PropertyPageFragment) activity.getFragmentManager()
                .findFragmentById(R.id.property_page)).getScrollView(), 100, 20, 110, 300);
        settle(panel);
        // The drag collapses the panel, and the menu switches back: share hidden, list shown.
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(menu.findItem(R.id.action_share).isVisible());
        assertTrue(menu.findItem(R.id.action_list_search).isVisible());
        // Back from collapsed hides the panel; a second back, with nothing open, asks whether to
        // exit.
        activity.onBackPressed();
        settle(panel);
        assertEquals(PanelState.HIDDEN, panel.getPanelState());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.confirm_exit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void listActionListsTheResultsInViewAndARowOpensItsPage() throws Exception {
        AppTest.server();
        MapSearchActivity activity = startAtDefault();
        LatLngBounds view = mapOf(activity).getProjection().getVisibleRegion().latLngBounds;
        // Counts the pins inside the visible bounds before leaving the map, to compare with the
        // list's rows.
        long inView = markersOf(activity).stream().filter(m -> view.contains(m.getPosition())).count();

        // performIdentifierAction returns true only when the item was found and handled.
        assertTrue(menuOf(activity).performIdentifierAction(R.id.action_list_search, 0));
        Intent listIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListSearchActivity.class.getName(), listIntent.getComponent().getClassName());
        // The list screen is built from the exact intent the map started, so it receives the same
        // extras.
        ListSearchActivity list = Robolectric.buildActivity(ListSearchActivity.class, listIntent).setup().get();
        ListView rows = list.findViewById(R.id.lv_list_search);
        // One row per result inside the map's visible bounds.
        assertEquals(inView, rows.getAdapter().getCount());
        int full = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            SearchItem item = (SearchItem) rows.getAdapter().getItem(i);
            // Rows must be sorted by strictly increasing getPosition, and the row for ID_FULL is
            // remembered.
            assertTrue(i == 0 || item.getPosition() > ((SearchItem) rows.getAdapter().getItem(i - 1)).getPosition());
            full = item.getPropertyId() == StubServer.ID_FULL ? i : full;
        }

        // Clicking that row starts the property page activity for it.
        rows.performItemClick(null, full, 0);
        Intent pageIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(PropertyPageActivity.class.getName(), pageIntent.getComponent().getClassName());
        PropertyPageActivity page = Robolectric.buildActivity(PropertyPageActivity.class, pageIntent).setup().get();
        AppTest.idleUntil(() -> PropertyPageTest.text(page, R.id.tv_property_page_address).equals("3605 Steese Hwy"));
        // On the page, the street view image starts StreetViewActivity and the play button starts
        // YouTubeVideoActivity with the property's video id.
        page.findViewById(R.id.iv_property_page_street_view).performClick();
        assertEquals(StreetViewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.iv_property_page_play_button).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(YouTubeVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("UUCR0UssaSJ", video.getStringExtra("you tube activity video id"));
    }

    @Test
    public void linkWithLatAndLngStartsTheMapThere() {
        StubServer server = AppTest.server();
        // Lat and lng query parameters set the starting place directly.
        MapSearchActivity activity = startFromLink("http://www.homefinder.example/search?lat=61.2181&lng=-149.9003");

        assertEquals(ANCHORAGE, mapOf(activity).getCameraPosition().target);
        assertEquals(ANCHORAGE.latitude, lastSearchLat(server), 1e-9);
        // Every pin lies within 0.1 degrees of latitude of ANCHORAGE, so the search ran there and
        // not at the device's fix.
        assertTrue(markersOf(activity).stream().allMatch(m -> Math.abs(m.getPosition().latitude - ANCHORAGE.latitude) < 0.1));
    }

    @Test
    public void linkThatCannotBeDecodedStartsTheMapAtTheDefaultPlace() {
        AppTest.server();
        // A trailing % starts an escape with no hex digits after it, so the path cannot be
        // percent-decoded and the map falls back to the default place.
        MapSearchActivity activity = startFromLink("http://www.homefinder.example/search/Anchorage-AK%");

        assertEquals(new LatLng(StubServer.DEFAULT_LAT, StubServer.DEFAULT_LNG), mapOf(activity).getCameraPosition().target);
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void addressLinkStartsTheMapAtTheGeocodedPlace() {
        StubServer server = AppTest.server();
        // The path segment Anchorage-AK is taught as Anchorage AK, so the app is expected to look
        // it up with the hyphen read as a space.
        DeviceGeocoder.knows("Anchorage AK", ANCHORAGE.latitude, ANCHORAGE.longitude);
        MapSearchActivity activity = startFromLink("http://www.homefinder.example/search/Anchorage-AK");

        assertEquals(ANCHORAGE, mapOf(activity).getCameraPosition().target);
        assertEquals(ANCHORAGE.latitude, lastSearchLat(server), 1e-9);
    }

    @Test
    public void appsFlyerAttributionWithLatAndLngMovesTheMap() throws Exception {
        StubServer server = AppTest.server();
        MapSearchActivity activity = startAtDefault();

        // Calls the conversion listener the app registered with AppsFlyerLib, as an attribution
        // carrying lat and lng strings would.
        AppsFlyerLib.getInstance().getConversionListener().onAppOpenAttribution(Map.of("lat", "61.2181", "lng", "-149.9003"));
        // A pin below latitude 62 shows that results near ANCHORAGE have arrived, since the first
        // search was around 64.75.
        AppTest.idleUntil(() -> markersOf(activity).stream().anyMatch(m -> m.getPosition().latitude < 62));
        assertEquals(ANCHORAGE, mapOf(activity).getCameraPosition().target);
        assertEquals(ANCHORAGE.latitude, lastSearchLat(server), 1e-9);
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void withoutALastFixTheFiltersOpenForALocationThatIsThenSearched() throws Exception {
        AppTest.server();
        // Permission is granted but deviceAt is never called, so the app has no last fix to search
        // around.
        AppTest.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        MapSearchActivity activity = (MapSearchActivity) LauncherTest.startFromLauncher();

        // The app opens FiltersActivity for a result, with the actionbar up extra set to true.
        ShadowActivity.IntentForResult filters = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FiltersActivity.class.getName(), filters.intent.getComponent().getClassName());
        assertTrue(filters.intent.getBooleanExtra("filter activity actionbar up action", false));
        // The first search has no place to search around: it finds nothing.
        AppTest.idleUntil(() -> activity.getString(R.string.no_results_on_map).equals(PropertyPageTest.text(activity, R.id.pin_reveal_banner)));

        // Teaches the geocoder the place typed below; the typed text and the taught name match
        // character for character.
        DeviceGeocoder.knows("Anchorage, AK", ANCHORAGE.latitude, ANCHORAGE.longitude);
        // The filters screen is built from the intent the map sent, filled in and applied, and its
        // result code and intent are handed back to the map as the system would.
        FiltersActivity f = FiltersTest.open(filters.intent);
        FiltersTest.type(f, R.id.actv_filters_location_input, "Anchorage, AK");
        FiltersTest.apply(f);
        shadowOf(activity).receiveResult(filters.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        AppTest.idleUntil(() -> !markersOf(activity).isEmpty());
        // The new search is around the geocoded place, and no alert dialog is left showing.
        assertTrue(markersOf(activity).stream().allMatch(m -> Math.abs(m.getPosition().latitude - ANCHORAGE.latitude) < 0.1));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
