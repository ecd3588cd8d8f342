/*
 * Checks the analytics wrapper by what reaches its outlets: the test server's log of Ahoy visit
 * and event posts, and the events logged for Firebase Analytics, AppsFlyer, Crashlytics and the
 * Analytics Tracker. The visit test steers timing through the wrapper's shared preferences, where
 * the visitor id, the visit id and that visit's last update time are kept, so it depends on those
 * key names. Posts are counted only for the stored visitor, so one test's log is not mixed with
 * another's.
 */
package com.obrevik.OBREVIK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.ui.AnalyticsWrapper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsWrapperTest {

    /**
     * The wrapper's own preferences file, read by name, so the test sees the same ids and
     * timestamps it writes.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("analytics wrapper preferences", Context.MODE_PRIVATE);
    }

    /** Visit ids of this visitor's posts (earlier tests' queues may still be sending). */
    private static List<String> visitsOf(List<StubServer.Posted> posted) {
        String visitor = prefs().getString("ahoy visitorID", "");
        return posted.stream().filter(p -> visitor.equals(p.visitor())).map(StubServer.Posted::visit).collect(Collectors.toList());
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, so callers wait for at least one logged item first.
        return list.get(list.size() - 1);
    }

    @Test
    public void aScreenOpensAVisitThatEventsJoinForFourHours() {
        StubServer server = AppTest.server();
        // Setting up the screen tracks it, which gives the "$screen" event and opens the first
        // visit.
        Robolectric.buildActivity(StreetViewActivity.class).setup();
        AnalyticsWrapper.trackEvent("Click", "Open Street View", "From Map Search Item");
        // The visit and its events travel on separate requests, so either may arrive first.
        AppTest.idleUntil(() -> visitsOf(server.visits()).size() == 1 && visitsOf(server.events()).size() == 2);

        String visit = prefs().getString("ahoy visitID", null);
        assertEquals(List.of(visit), visitsOf(server.visits()));
        // The visit post carries the platform, the app version and the device's SDK level as a
        // string.
        assertEquals(Map.of("platform", "Android", "app_version", "11843", "os_version", "" + Build.VERSION.SDK_INT), 
                server.visits().stream().filter(p -> visit.equals(p.visit())).findFirst().get().json());
        assertEquals(List.of(visit, visit), visitsOf(server.events()));
        // Both are sent at once, so either may arrive first.
        assertEquals(Set.of("$screen", "$event"), server.events().stream().map(e -> ((Map<?, ?>) e.json()).get("name")).collect(Collectors.toSet()));

        // Moves the visit's last update back by 4 * 3,600,000 + 1 = 14,400,001 ms, just past four
        // hours, so the next tracked screen finds the visit expired.
        prefs().edit().putLong("ahoy visitID updated at", prefs().getLong("ahoy visitID updated at", 0) - 4 * 3600_000L - 1).commit();
        AnalyticsWrapper.trackScreen("Next");
        // Waits for a second visit and a third event, the screen that the new visit opened.
        AppTest.idleUntil(() -> visitsOf(server.visits()).size() == 2 && visitsOf(server.events()).size() == 3);
        String next = prefs().getString("ahoy visitID", null);
        assertEquals(List.of(visit, next), visitsOf(server.visits()));
        // The newest event joins the new visit, not the expired one.
        assertEquals(next, last(visitsOf(server.events())));
        assertNotEquals(visit, next);
    }

    @Test
    public void leadsPurchasesAndErrorsReachTheirServices() {
        // One call is expected to reach two outlets: a Firebase generate_lead worth 4.0 USD and an
        // AppsFlyer af_purchase with revenue 4.0.
        AnalyticsWrapper.trackLeadWithPurchase("paidProperty");
        AnalyticsWrapper.reportError("Some Failure", "not fatal", null);
        AnalyticsWrapper.trackScreen("Map Search");

        FirebaseAnalytics.LoggedEvent lead = last(FirebaseAnalytics.getLoggedEvents());
        assertEquals("generate_lead 4.0 USD", lead.name + " " + lead.params.getDouble("value") + " " + lead.params.getString("currency"));
        AppsFlyerLib.TrackedEvent purchase = last(AppsFlyerLib.getTrackedEvents());
        assertEquals("af_purchase {af_revenue=4.0}", purchase.name + " " + purchase.values);
        // Crashlytics gets the action and label as one log line; the null third argument adds
        // nothing to it.
        assertEquals("action: Some Failure label: not fatal", last(FirebaseCrashlytics.getLogLines()));
        // The Tracker hit is a screenview, read from its "&t" field, named by the tracked screen.
        assertEquals("screenview Map Search", last(Tracker.getSentHits()).get("&t") + " " + last(Tracker.getSentHits()).get(Tracker.SCREEN_NAME_KEY));
    }
}
