/*
 * Drives PropertyPageActivity with Robolectric against the StubServer. It covers how the property
 * to load is chosen from a link, an extra or a search position, and leaving the page when none
 * loads. It also covers binding of address, amenities, scores, map and media, floorplan headers
 * and tables, the call and share actions, and the contact blocks. Static helpers open and load the
 * page, read text and visibility, and find floorplan headers and the table each opens; load is
 * also used by other test classes. Started intents are drained in order with started(), which
 * gives null when nothing was started.
 */
package com.obrevik.OBREVIK;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.listing.Property;
import app.listing.SearchItem;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PropertyPageTest {
    /**
     * Built with the test instance, so the server is up before any page opens.
     */
    private final StubServer server = AppTest.server();

    static PropertyPageActivity open(Intent intent) {
        // Setting the class lets intents that carry only a link or extras, such as an ACTION_VIEW
        // link, still open PropertyPageActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), PropertyPageActivity.class);
        return Robolectric.buildActivity(PropertyPageActivity.class, intent).setup().get();
    }

    /** Opens the page by its property_id extra and waits until the property is bound. */
    static PropertyPageActivity load(int id) {
        PropertyPageActivity a = open(new Intent().putExtra("property_id", id));
        // The address text is non-empty only once a loaded property has been bound.
        AppTest.idleUntil(() -> text(a, R.id.tv_property_page_address).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The texts of the shown TextViews under v, depth first, joined by "|". */
    static String texts(View v) {
        // A view that is not visible hides its whole subtree; empty child results are dropped so
        // no "||" appears.
        if (v.getVisibility() != VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        List<String> all = new ArrayList<>();
        // The instanceof test in the loop condition makes a plain non-group View yield "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) all.add(t);
        }
        return String.join("|", all);
    }

    /** Floorplan headers: the page's children whose id is their own index. */
    static List<TextView> headers(Activity a) {
        ViewGroup page = a.findViewById(R.id.ll_property_page_main_container);
        List<TextView> found = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            // A header at position 7 has id 7; the cast assumes each such child is a TextView.
            if (page.getChildAt(i).getId() == i) found.add((TextView) page.getChildAt(i));
        }
        return found;
    }

    static String names(List<TextView> views) {
        return String.join("|", views.stream().map(TextView::getText).toArray(CharSequence[]::new));
    }

    /** The floorplan table a header opens. */
    static ViewGroup table(TextView header) {
        // Relies on the header's id being its index, so its table is the very next child of the
        // same parent.
        return (ViewGroup) ((ViewGroup) header.getParent()).getChildAt(header.getId() + 1);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String dialogTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void opensThePropertyNamedByLinkExtraOrSearchPosition() {
        // A search item at position 0 lets the "position" extra resolve to ID_NO_PHOTOS.
        SearchItem item = new SearchItem();
        item.setPropertyId(StubServer.ID_NO_PHOTOS);
        GlobalState.getInstance().listings.add(item);
        // The id is read from the path after "apartments"; the query is ignored.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homefinder.example/apartments/1000?x=1")));
        open(new Intent().putExtra("property_id", StubServer.ID_SINGLE_LISTING));
        open(new Intent().putExtra("position", 0));
        // Waits for an overlay request for each id. The order of waiting does not matter because
        // each condition scans the whole request log.
        for (String id : new String[] {"1000", "1003", "1001"}) {
            AppTest.idleUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /properties/" + id + "/search_overlay.json")));
        }
    }

    @Test
    public void outOfRangePositionLinkWithoutAnIdOrFailedLoadLeavesThePage() {
        // Position 0 names no search result here, so the activity finishes during setup.
        assertTrue(open(new Intent().putExtra("position", 0)).isFinishing());
        // A last path segment that is not a number gives no id, so the page finishes.
        assertTrue(open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homefinder.example/apartments/aurora-heights"))).isFinishing());
        // Only the next request under properties/1000 fails; the toast and finish come
        // asynchronously, hence the wait.
        server.failNext("properties/1000");
        PropertyPageActivity a = open(new Intent().putExtra("property_id", StubServer.ID_FULL));
        AppTest.idleUntil(a::isFinishing);
        assertEquals("Unable to load property", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boundPageShowsThePropertyItsMapAndMedia() {
        PropertyPageActivity a = load(StubServer.ID_FULL);
        assertEquals("3605 Steese Hwy|North Pole, AK", text(a, R.id.tv_property_page_address) + "|" + text(a, R.id.tv_property_page_city));
        assertEquals("Roomy apartments in North Pole.\nClose to shops & trails. \"Ask about move-in specials!\"",
                text(a, R.id.tv_property_page_description));
        assertEquals(VISIBLE, shown(a, R.id.iv_property_page_verified));
        String amenities = texts(a.findViewById(R.id.ll_property_page_amenities_container));
        // Only the leading amenities are checked; the list goes on after them.
        assertTrue(amenities, amenities.startsWith("Fitness Center|Furnished|Public Transportation|In-Unit Laundry|"));
        assertEquals("Public Transportation|Cats Allowed|Refrigerator|Furnished|Walk-In Closets|Storage",
                texts(a.findViewById(R.id.ll_amenity_highlights_section)));
        assertEquals("55|Somewhat Walkable|12|Minimal Transit", text(a, R.id.tv_walk_score) + "|" + text(a, R.id.tv_walk_description)
                + "|" + text(a, R.id.tv_transit_score) + "|" + text(a, R.id.tv_transit_description));
        String details = texts(a.findViewById(R.id.ll_property_page_detail_sections_container));
        assertTrue(details, details.startsWith("Lease Terms|Lease Length|12 months|"));
        assertTrue(details, details.endsWith("Additional Info|Year Built|2014|Heating|Oil|Last Updated|March 3, 2025|Unit Count|105"
                + "|Office Hours|Sunday|Closed|Monday|9am - 5pm|Tuesday|9am - 5pm|Wednesday|9am - 5pm|Thursday|9am - 5pm"
                + "|Friday|9am - 5pm|Saturday|10am - 2pm"));
        assertEquals("Property Manager|Northstar Property Management", text(a, R.id.property_page_manager_header)
                + "|" + text(a, R.id.property_page_manager_name));
        // A request for the landlord image shows the manager block loads its picture.
        AppTest.idleUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /images/slide/landlord_500.png")));

        ViewGroup map = a.findViewById(R.id.mv_property_page_location_map);
        // The map's single child carries its Marker as the view tag, which exposes the icon and
        // position.
        Marker marker = (Marker) map.getChildAt(0).getTag();
        assertEquals(1, map.getChildCount());
        assertEquals(R.drawable.ic_property_marker, marker.getIcon().getResourceId());
        assertEquals(64.747336, marker.getPosition().latitude, 1e-9);

        a.findViewById(R.id.iv_property_page_play_button).performClick();
        Intent video = started();
        assertEquals(YouTubeVideoActivity.class.getName(), video.getComponent().getClassName());
        // The extra keys contain spaces and must match exactly.
        assertEquals("UUCR0UssaSJ", video.getStringExtra("you tube activity video id"));
        a.findViewById(R.id.iv_property_page_street_view).performClick();
        Intent street = started();
        assertEquals(StreetViewActivity.class.getName(), street.getComponent().getClassName());
        assertEquals(-147.300006, street.getExtras().getDouble("street view activity lng to show"), 1e-9);
    }

    @Test
    public void floorplanGroupsOpenOneTableAndToggleToInactive() {
        PropertyPageActivity a = load(StubServer.ID_FULL);
        TextView toggle = a.findViewById(R.id.tv_property_page_floorplan_active_toggle);
        List<TextView> h = headers(a);
        // Each header is the bed label followed by the number of listings in that group in
        // parentheses.
        assertEquals("1 Bed (1)|2 Beds (1)|Studio (1)", names(h));
        assertEquals("Show Inactive Floorplans", toggle.getText().toString());
        // Opening the second header and then the first hides the second, so at most one table is
        // open.
        h.get(1).performClick();
        assertEquals("2 Bathrooms|$ 1,300  >", texts(table(h.get(1))));
        h.get(0).performClick();
        assertEquals(VISIBLE, table(h.get(0)).getVisibility());
        assertEquals(GONE, table(h.get(1)).getVisibility());
        // Child 1 of the Studio table is its first listing row; its click passes
        // selected_listing_index 3 to the grid.
        table(h.get(2)).getChildAt(1).performClick();
        Intent grid = started();
        assertEquals(GridViewActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(3, grid.getIntExtra("selected_listing_index", -1));

        // The toggle swaps to inactive floorplans and relabels itself; a second click restores the
        // available set.
        toggle.performClick();
        assertEquals("1 Bed (1)|3 Beds (1)", names(headers(a)));
        assertEquals("Show Available Floorplans", toggle.getText().toString());
        toggle.performClick();
        assertEquals("1 Bed (1)|2 Beds (1)|Studio (1)", names(headers(a)));
    }

    @Test
    public void listingEntryThatIsNotAnObjectIsLeftOut() throws Exception {
        // Reads the overlay JSON for property 1000 straight from the server.
        JSONObject json = new JSONObject(new String(new URL(server.baseUrl() + "properties/1000/search_overlay.json")
                .openStream().readAllBytes(), StandardCharsets.UTF_8));
        // The new listings array starts with a JSON null, followed by every original entry.
        JSONArray listings = new JSONArray().put(JSONObject.NULL);
        for (int i = 0; i < json.getJSONArray("listings").length(); i++) listings.put(json.getJSONArray("listings").get(i));
        Property property = new Property();
        property.loadFromJson(json.put("listings", listings));

        // With no active network, the page is opened and then handed the parsed property directly
        // through onPropertyLoaded.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PropertyPageActivity a = open(new Intent().putExtra("property_id", StubServer.ID_FULL));
        a.onPropertyLoaded(property);
        List<TextView> h = headers(a);
        assertEquals("1 Bed (1)|2 Beds (1)|Studio (1)", names(h));
        assertEquals("55", text(a, R.id.tv_walk_score));
        table(h.get(2)).getChildAt(1).performClick();
        // The index stays 3 as with the unmodified data rather than shifting to 4, so the leading
        // null entry is not counted.
        assertEquals(3, started().getIntExtra("selected_listing_index", -1));
    }

    @Test
    public void floorplanSingleNoPhotosAndAllInactiveCases() {
        // A one-listing property gets a header with no count, no end drawable and no click
        // listener, and its table is already open.
        TextView single = headers(load(StubServer.ID_SINGLE_LISTING)).get(0);
        assertEquals("2 Beds", single.getText().toString().trim());
        assertNull(single.getCompoundDrawables()[2]);
        assertFalse(single.hasOnClickListeners());
        assertEquals(VISIBLE, table(single).getVisibility());

        List<TextView> noPhotos = headers(load(StubServer.ID_NO_PHOTOS));
        // Rows of listings without photos take no click and lack the " >" that rows with photos
        // show, as in "$ 1,300  >".
        assertEquals("Studio (4)|1 Bed (1)|2 Beds (1)", names(noPhotos));
        View row = table(noPhotos.get(0)).getChildAt(1);
        assertFalse(row.hasOnClickListeners());
        assertEquals("1 Bathroom|$ 875", texts(row));

        PropertyPageActivity inactive = load(StubServer.ID_ALL_INACTIVE);
        // When every floorplan is inactive, no header appears until the toggle shows the inactive
        // ones.
        assertEquals("", names(headers(inactive)));
        inactive.findViewById(R.id.tv_property_page_floorplan_active_toggle).performClick();
        assertEquals("1 Bed (1)|2 Beds (2)", names(headers(inactive)));
    }

    @Test
    public void callWithPermissionTracksTheLeadAndDials() {
        // Granting before loading lets the click dial at once instead of asking.
        AppTest.grant(Manifest.permission.CALL_PHONE);
        PropertyPageActivity a = load(StubServer.ID_FULL);
        // The counts of events already recorded let the checks below index only what this click
        // adds.
        int hits = Tracker.getSentHits().size();
        int leads = FirebaseAnalytics.getLoggedEvents().size();
        int flyer = AppsFlyerLib.getTrackedEvents().size();
        a.findViewById(R.id.btn_call).performClick();

        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9075550100", call.getDataString());
        // The analytics hit must carry category, action and label in this order.
        assertEquals("Call landlord|Call - Native|paidProperty", String.join("|", Tracker.getSentHits().get(hits).get("&ec"),
                Tracker.getSentHits().get(hits).get("&ea"), Tracker.getSentHits().get(hits).get("&el")));
        FirebaseAnalytics.LoggedEvent lead = FirebaseAnalytics.getLoggedEvents().get(leads);
        // The lead event carries a value of 4.0.
        assertEquals("generate_lead 4.0", lead.name + " " + lead.params.getDouble("value"));
        // Two AppsFlyer events are tracked in this order for one call.
        assertEquals("Call landlord af_purchase", AppsFlyerLib.getTrackedEvents().get(flyer).name + " "
                + AppsFlyerLib.getTrackedEvents().get(flyer + 1).name);
        // The server must also receive an event whose JSON names property 1000 and the call
        // action.
        AppTest.idleUntil(() -> server.events().stream().anyMatch(e -> e.body().contains("\"property_id\":1000")
                && e.body().contains("\"action\":\"Call - Native\"")));
    }

    @Test
    public void callPermissionAnswerReachesThePageInBothScreens() throws Exception {
        String[] call = {Manifest.permission.CALL_PHONE};
        PropertyPageActivity a = load(StubServer.ID_FULL);
        a.findViewById(R.id.btn_call).performClick();
        // Without permission, the click requests CALL_PHONE with request code 0.
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        // Taken off the queue so the null check after the denial sees only intents started by that
        // answer.
        started(); // the system's permission prompt
        // An answer of -1 (denied) must show the error dialog and dial nothing.
        a.onRequestPermissionsResult(0, call, new int[] {-1});
        assertEquals("Unable to place call", dialogTitle());
        assertNull(started());

        // The map search screen's property panel has the same call button and must route the
        // permission answer the same way.
        AppTest.deviceAt(StubServer.DEFAULT_LAT, StubServer.DEFAULT_LNG);
        MapSearchActivity map = (MapSearchActivity) LauncherTest.startFromLauncher();
        map.showPropertyDetails(GlobalState.getInstance().getListingCache());
        map.findViewById(R.id.btn_call).performClick();
        assertEquals(call[0], shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        started();
        // After granting, an answer of 0 (granted) must dial the property's number.
        AppTest.grant(call);
        map.onRequestPermissionsResult(0, call, new int[] {0});
        assertEquals("tel:9075550100", started().getDataString());
    }

    @Test
    public void contactAndLandlordBlocksFollowWhatThePropertyOffers() {
        PropertyPageActivity none = load(StubServer.ID_NO_PHONE_NO_EMAIL);
        // With neither phone nor email, both buttons are gone, and "unable to contact" finishes
        // the page.
        assertEquals(GONE, shown(none, R.id.btn_call));
        assertEquals(GONE, shown(none, R.id.btn_email));
        none.findViewById(R.id.btn_unable_to_contact).performClick();
        assertTrue(none.isFinishing());

        PropertyPageActivity noLandlord = load(StubServer.ID_NO_LANDLORD);
        // Four visibilities are compared as one string: GONE is 8 and VISIBLE is 0, giving "8088".
        assertEquals("" + GONE + VISIBLE + GONE + GONE, "" + shown(noLandlord, R.id.btn_call) + shown(noLandlord, R.id.btn_email)
                + shown(noLandlord, R.id.btn_unable_to_contact) + shown(noLandlord, R.id.property_page_manager_header));
        // A billing value of zero hides the manager name.
        assertEquals(GONE, shown(load(StubServer.ID_BILLING_ZERO), R.id.property_page_manager_name));
        PropertyPageActivity dflt = load(StubServer.ID_DEFAULT_LANDLORD_IMAGE);
        // With the default landlord image, the border is hidden but the name still shows.
        assertEquals(GONE, shown(dflt, R.id.property_page_manager_img_border));
        assertEquals("Dana Whitaker", text(dflt, R.id.property_page_manager_name));
    }

    @Test
    public void shareCarriesThePropertyLink() {
        // Share starts a chooser wrapping a send intent whose text ends with the property's link.
        shadowOf(load(StubServer.ID_FULL)).clickMenuItem(R.id.action_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.homefinder.example/apartments/1000"));
    }

    @Test
    public void shareWithoutAPropertyExplains() {
        // With no network, no property is loaded, so share must show a dialog and start nothing.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PropertyPageActivity a = open(new Intent().putExtra("property_id", StubServer.ID_FULL));
        shadowOf(a).clickMenuItem(R.id.action_share);
        assertEquals("Unable to Share Property", dialogTitle());
        assertNull(started());
    }
}
