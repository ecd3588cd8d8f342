/*
 * Exercises the filters screen alone and through the map screen's menu, handing its result back
 * with receiveResult as the system would. mapAt sets the shared server field, so it must run
 * before awaitRequest in a test. The filters build a query string from rent, bedrooms, bathrooms,
 * type, date and amenity switches, and keep those choices for the next opening. The map turns the
 * chosen location into a place through the device geocoder, then the geocoding service, then
 * DefaultLocation, and searches there with the filters.
 */
package com.obrevik.OBREVIK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

import app.ui.DatePickerWithButtons;
import location.DefaultLocation;
import stubserver.StubServer;

/**
 * The filters screen, and its result handed back to the map screen as the system does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class FiltersTest {

    /**
     * Shared with awaitRequest, which reads the log of the server that mapAt started and reset.
     */
    private static StubServer server;

    /**
     * Forgets any place the device geocoder knew, gives the device a fix and launches; the wait on
     * markers means the first search has returned.
     */
    private static MapSearchActivity mapAt(double lat, double lng) throws Exception {
        server = AppTest.server();
        DeviceGeocoder.known = null;
        AppTest.deviceAt(lat, lng);
        MapSearchActivity map = (MapSearchActivity) LauncherTest.startFromLauncher();
        AppTest.idleUntil(() -> !MapSearchTest.markersOf(map).isEmpty());
        return map;
    }

    static FiltersActivity open(Intent intent) {
        return Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
    }

    /**
     * Clicks buttons of a group by child index; clicking one twice unchecks it.
     */
    private static void toggle(FiltersActivity f, int group, int... indexes) {
        for (int i : indexes) {
            ((ViewGroup) f.findViewById(group)).getChildAt(i).performClick();
        }
    }

    /** Switch n of the amenities (dividers skipped), or the "Include" switch for -1. */
    private static void flip(FiltersActivity f, int... amenities) {
        ViewGroup all = f.findViewById(R.id.ll_all_filters);
        ViewGroup group = f.findViewById(R.id.ll_amenities_group);
        for (int n : amenities) {
            // Amenity rows sit at even children because a divider follows each, so amenity 4 is
            // child 8; -1 takes the last row of the whole form.
            View row = n < 0 ? all.getChildAt(all.getChildCount() - 1) : group.getChildAt(2 * n);
            row.findViewById(R.id.switch_switch).performClick();
        }
    }

    static void type(FiltersActivity f, int id, String text) {
        ((TextView) f.findViewById(id)).setText(text);
    }

    static void apply(FiltersActivity f) {
        shadowOf(f).clickMenuItem(R.id.action_apply_filters);
    }

    /** Opens the filters from the map's menu, lets them be set, applies and hands the result back. */
    private static void filterMap(MapSearchActivity map, String location, Consumer<FiltersActivity> set) {
        // The map's filters item starts the filters screen; its intent is taken so the result can
        // be matched to it.
        shadowOf(map).clickMenuItem(R.id.action_filters);
        Intent started = shadowOf(map).getNextStartedActivity();
        FiltersActivity f = open(started);
        type(f, R.id.actv_filters_location_input, location);
        set.accept(f);
        apply(f);
        // Delivers the filters' result code and intent to the map as the system would.
        shadowOf(map).receiveResult(started, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
    }

    private static String searchAt(double lat, double lng, String filters) {
        // Doubles join with Double.toString, so 61.2181 appears as "61.2181" and the expected line
        // matches the app's query.
        return "GET /search/get_property_results.json?lat=" + lat + "&lng=" + lng + "&radius=0.4" + filters;
    }

    /** Waits for the request line (the log adds the Ahoy headers after a space). */
    private static void awaitRequest(String line) {
        // Adding a space to both sides makes the line match exactly: a wanted
        // "...include_inactive=false" does not match a request that goes on with more parameters.
        AppTest.idleUntil(() -> server.requests().stream().anyMatch(r -> (r + " ").startsWith(line + " ")));
    }

    @Test
    public void inputsSuggestPlacesAndBuildTheQueryString() {
        // The map hands over its position before opening the filters through these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class)
                .putExtra("filter activity lat before entering filters", "64.75475")
                .putExtra("filter activity lng before entering filters", "-147.3421");
        FiltersActivity f = open(intent);
        AutoCompleteTextView location = f.findViewById(R.id.actv_filters_location_input);
        location.requestFocus();
        // One suggestion is expected for "Anch", and picking it fills the input.
        location.setText("Anch");
        AppTest.idleUntil(() -> location.getAdapter().getCount() == 1);
        assertEquals("Anchorage, AK", location.getAdapter().getItem(0));
        // Robolectric's window is never app-visible, so the framework leaves opening the list to us.
        location.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(location, "mPopup")).performItemClick(0);
        assertEquals("Anchorage, AK", location.getText().toString());

        type(f, R.id.et_filters_min_rent_input, "500");
        type(f, R.id.et_filters_max_rent_input, "1500");
        // Bedroom buttons 0 and 5 give bedrooms 0 and 5+; bathroom buttons 0 and 2 give 1 and 3+,
        // so the bathroom value is index plus one.
        toggle(f, R.id.ll_bedroom_button_group, 0, 5);
        toggle(f, R.id.ll_bathroom_button_group, 0, 2);
        // House gives propertytype=2; apartment, below, gives 3.
        f.findViewById(R.id.tb_type_house).performClick();
        type(f, R.id.et_filters_date_available_input, "2025-09-01");
        // Switches come out in the query's fixed order, not in click order; amenity 11 gives
        // has_parking, and the last row, -1, gives include_inactive=true.
        flip(f, 11, 6, 0, -1);
        apply(f);

        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        Intent result = shadowOf(f).getResultIntent();
        assertEquals("Anchorage, AK", result.getStringExtra("new city, state filter location"));
        // A well-padded date becomes max_available_date; empty inputs add nothing.
        assertEquals("&min_rent=500&max_rent=1500&bedrooms[]=0&bedrooms[]=5+&bathrooms[]=1&bathrooms[]=3+"
                + "&max_available_date=2025-09-01&propertytype=2&selected_attr[]=3&selected_attr[]=13"
                + "&has_parking=true&include_inactive=true", result.getStringExtra("filter string"));
    }

    @Test
    public void applyWantsALocationThenSavesTheSelectionsForNextTime() throws Exception {
        // Permission without any fix leaves the map with no place, so it opens the filters itself.
        AppTest.server();
        AppTest.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity map = LauncherTest.startFromLauncher();
        Intent started = shadowOf(map).getNextStartedActivity();
        FiltersActivity f = open(started);

        // With an empty location, apply only prompts and the screen stays open.
        apply(f);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter a location", shadowOf(prompt).getMessage().toString());
        assertFalse(f.isFinishing());

        type(f, R.id.actv_filters_location_input, "Juneau, AK");
        type(f, R.id.et_filters_min_rent_input, "700");
        // A date without padded month and day is left out of the query and is not kept for next
        // time.
        type(f, R.id.et_filters_date_available_input, "2025-9-1");
        toggle(f, R.id.ll_bedroom_button_group, 2);
        toggle(f, R.id.ll_bathroom_button_group, 1);
        f.findViewById(R.id.tb_type_apartment).performClick();
        flip(f, 4);
        apply(f);
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        assertEquals("Juneau, AK", shadowOf(f).getResultIntent().getStringExtra("new city, state filter location"));
        // Bedroom button 2 gives 2, bathroom button 1 gives 2, and amenity 4 gives selected_attr
        // 10; include_inactive=false is always sent.
        assertEquals("&min_rent=700&bedrooms[]=2&bathrooms[]=2&propertytype=3&selected_attr[]=10&include_inactive=false",
                shadowOf(f).getResultIntent().getStringExtra("filter string"));
        // With no fix the map had no place yet: the geocoding service's answer still moves it.
        shadowOf(map).receiveResult(started, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        AppTest.idleUntil(() -> MapSearchTest.mapOf((MapSearchActivity) map).getCameraPosition().target.latitude == 58.3019);

        // Reopening with the same intent shows the saved choices.
        FiltersActivity again = open(started);
        assertEquals("700", ((EditText) again.findViewById(R.id.et_filters_min_rent_input)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.et_filters_date_available_input)).getText().toString());
        assertTrue(((CompoundButton) ((ViewGroup) again.findViewById(R.id.ll_bedroom_button_group)).getChildAt(2)).isChecked());
        assertTrue(((CompoundButton) ((ViewGroup) again.findViewById(R.id.ll_bathroom_button_group)).getChildAt(1)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.tb_type_apartment)).isChecked());
        ViewGroup amenities = again.findViewById(R.id.ll_amenities_group);
        // Child 8 is amenity 4, switched on above; child 6, amenity 3, stays off.
        assertTrue(((CompoundButton) amenities.getChildAt(8).findViewById(R.id.switch_switch)).isChecked());
        assertFalse(((CompoundButton) amenities.getChildAt(6).findViewById(R.id.switch_switch)).isChecked());
    }

    @Test
    public void dateInputOpensThePickerThatWritesOrClearsTheDate() {
        FiltersActivity f = open(new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class));
        EditText date = f.findViewById(R.id.et_filters_date_available_input);

        // A click opens the picker; updateDate takes a month from zero, so 8 is September and the
        // input reads 2025-09-03.
        date.performClick();
        DatePickerWithButtons picker = (DatePickerWithButtons) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.updateDate(2025, 8, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2025-09-03", date.getText().toString());

        // Focus also opens a new picker, whose negative button clears the date.
        date.requestFocus();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != picker && second.isShowing());
        ((DatePickerWithButtons) second).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", date.getText().toString());
    }

    @Test
    public void typedPlaceFoundByTheDeviceMovesTheMapAndSearchesWithTheFilters() throws Exception {
        MapSearchActivity map = mapAt(StubServer.DEFAULT_LAT, StubServer.DEFAULT_LNG);
        // A place the device knows moves the map with no call to the geocoding service, as the
        // last assertion checks.
        DeviceGeocoder.knows("Anchorage, AK", 61.2181, -149.9003);

        filterMap(map, "Anchorage, AK", f -> toggle(f, R.id.ll_bedroom_button_group, 1));

        awaitRequest(searchAt(61.2181, -149.9003, "&bedrooms[]=1&include_inactive=false"));
        AppTest.idleUntil(() -> MapSearchTest.mapOf(map).getCameraPosition().target.latitude == 61.2181);
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/maps/api/")));
    }

    @Test
    public void otherPlacesFallBackToTheGeocodingServiceThenTheDefaultPlace() throws Exception {
        // Starts at a fix away from the default place, so a search there must come from the
        // fallback.
        MapSearchActivity map = mapAt(61.2181, -149.9003);

        String filters = "&max_rent=2000&include_inactive=false";
        // The geocoding service is expected to find no place for "Nowhere", so the search uses
        // DefaultLocation.
        filterMap(map, "Nowhere", f -> type(f, R.id.et_filters_max_rent_input, "2000"));
        awaitRequest("GET /maps/api/geocode/json?address=Nowhere&sensor=false");
        awaitRequest(searchAt(DefaultLocation.LAT, DefaultLocation.LNG, filters));

        // No changes here, yet the saved max rent is sent again.
        filterMap(map, "Seattle, WA", f -> { });
        awaitRequest(searchAt(47.6062, -122.3321, filters));
        assertEquals(47.6062, MapSearchTest.mapOf(map).getCameraPosition().target.latitude, 1e-9);

        server.reset(); // forgets the earlier search at the default place
        // The geocoding request fails, and the map again falls back to DefaultLocation.
        server.failNext("maps/");
        filterMap(map, "Boise, ID", f -> { });
        awaitRequest(searchAt(DefaultLocation.LAT, DefaultLocation.LNG, filters));
        AppTest.idleUntil(() -> MapSearchTest.mapOf(map).getCameraPosition().target.latitude == DefaultLocation.LAT);
    }

    @Test
    public void emptyLocationSearchesHereAndAFailedSearchLeadsToTheFiltersThatMoveTheMap() throws Exception {
        MapSearchActivity map = mapAt(StubServer.DEFAULT_LAT, StubServer.DEFAULT_LNG);
        // Makes the first search after the filters are applied fail.
        server.failNext("search/");

        // An empty location keeps the current place; amenity 11 adds has_parking.
        filterMap(map, "", f -> flip(f, 11));

        awaitRequest(searchAt(StubServer.DEFAULT_LAT, StubServer.DEFAULT_LNG, "&has_parking=true&include_inactive=false"));
        AppTest.idleUntil(() -> "Error fetching results".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        // Confirming the error dialog opens the filters for a result; settle gives that time to
        // happen.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.settle();
        Intent started = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(FiltersActivity.class.getName(), started.getComponent().getClassName());

        FiltersActivity f = open(started);
        // The new location is searched with the saved parking choice, and the map moves there.
        type(f, R.id.actv_filters_location_input, "Anchorage, AK");
        apply(f);
        shadowOf(map).receiveResult(started, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        awaitRequest(searchAt(61.2181, -149.9003, "&has_parking=true&include_inactive=false"));
        AppTest.idleUntil(() -> MapSearchTest.mapOf(map).getCameraPosition().target.latitude == 61.2181);
    }
}
