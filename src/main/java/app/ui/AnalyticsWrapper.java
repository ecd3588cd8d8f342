/*
 * Sends app analytics to Google Analytics, AppsFlyer, Firebase and the app's own Ahoy endpoints,
 * and logs failures to Crashlytics. initialize, or at least initTracker, must run before
 * trackEvent, trackScreen or getTracker, since the tracker is built from the shared
 * GoogleAnalytics instance. Every Ahoy event post first calls postVisit, which through ensureVisit
 * creates and stores visitor and visit ids in private shared preferences, and posts a visit when
 * it has just started one. The Ahoy request classes read those stored ids back as headers, so
 * later server calls carry the current visit. All state is static and shared by the whole process.
 */
package app.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.obrevik.OBREVIK.GlobalState;
import com.obrevik.OBREVIK.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection of analytics convenience methods
 */
public class AnalyticsWrapper {

    /**
     * Sent as app_version with each new Ahoy visit.
     */
    private static final String sAPP_VERSION = "11843";
    private static final String sPLATFORM = "Android";

    /**
     * Keys into one private shared-preferences file holding the Ahoy ids and the time the visit id
     * was created.
     */
    private static final String sSHARED_PREF_NAME = "analytics wrapper preferences";
    private static final String sVISITOR_ID = "ahoy visitorID";
    private static final String sVISIT_ID = "ahoy visitID";
    private static final String sVISIT_ID_UPDATED_AT = "ahoy visitID updated at";

    // Google Analytics (GA)
    private static GoogleAnalytics analytics;
    /**
     * Created lazily by getTracker from analytics and reused afterwards.
     */
    private static Tracker tracker;
    /**
     * Set once by initFirebase; while it is null, logFirebaseEvent reports an error instead of
     * logging.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    // A list for keeping how the user arrived to a screen
    private static List<String> screenNames;

    /**
     * Maps a lead label to the revenue value reported to AppsFlyer, Firebase and Ahoy. The match
     * ignores case, so "PaidProperty" gives 4 and "paidaccount" gives 3; null or any other label
     * gives 0.
     */
    private static double getPaidValue(String label) {
        if (label != null) {
            if (label.equalsIgnoreCase("paidProperty")) {
                return 4;
            }
            if (label.equalsIgnoreCase("paidAccount")) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Builds the Ahoy event body {name: "$event", properties: {category, action, label}}. On a
     * JSON error the error is reported and the partly filled object is still returned, so the post
     * still goes out.
     */
    private static JSONObject buildEventParams(String category, String action, String label) {
        JSONObject params = new JSONObject();
        try {
            params.put("name", "$event");
            JSONObject properties = new JSONObject();
            properties.put("category", category);
            properties.put("action", action);
            properties.put("label", label);
            params.put("properties", properties);
        } catch (JSONException e) {
            AnalyticsWrapper.reportError("Params building for Event Failure", "" + e.getMessage(), e);
        }
        return params;
    }

    /**
     * Read fresh from shared preferences on each call, so a request picks up ids saved by
     * ensureVisit before Volley asks for its headers. Before any visit is saved both values are
     * null.
     */
    protected static Map<String, String> getAhoyHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Ahoy-Visitor", getVisitorId());
        headers.put("Ahoy-Visit", getVisitId());
        return headers;
    }

    /**
     * Builds the Ahoy screen-view body {name: "$screen", properties: {title}}; on a JSON error it
     * returns what was filled so far.
     */
    private static JSONObject buildScreenParams(String screenName) {
        JSONObject params = new JSONObject();
        try {
            params.put("name", "$screen");
            JSONObject properties = new JSONObject();
            properties.put("title", screenName);
            params.put("properties", properties);
        } catch (JSONException e) {
            AnalyticsWrapper.reportError("Params building for Screen View Failure", "" + e.getMessage(), e);
        }
        return params;
    }

    /**
     * Relies on analytics having been set by initTracker; the tracking id comes from the
     * ga_trackingId string resource.
     */
    public static Tracker getTracker() {
        if (tracker == null) {
            String trackingId = GlobalState.getInstance().getApplicationContext()
                    .getString(R.string.ga_trackingId);
            tracker = analytics.newTracker(trackingId);
        }
        return tracker;
    }

    private static String getVisitId() {
        return GlobalState.getInstance().getSharedPreferences(sSHARED_PREF_NAME, Context.MODE_PRIVATE).getString(sVISIT_ID, null);
    }

    /**
     * Returns 0 when no visit time has been saved, so the elapsed time computed in ensureVisit is
     * then very large.
     */
    private static long getVisitIdUpdatedAt() {
        return GlobalState.getInstance().getSharedPreferences(sSHARED_PREF_NAME, Context.MODE_PRIVATE).getLong(sVISIT_ID_UPDATED_AT, 0);
    }

    private static String getVisitorId() {
        return GlobalState.getInstance().getSharedPreferences(sSHARED_PREF_NAME, Context.MODE_PRIVATE).getString(sVISITOR_ID, null);
    }

    /**
     * Keep a list of screen names without duplicates
     */
    public static void addScreenName(String screenName) {
        if (screenName == null || screenName.length() < 1 ) {
            return;
        }

        if (screenNames == null) {
            screenNames = new ArrayList<>();
        }

        // A name already present keeps its first position, so revisiting a screen does not move it
        // to the end that trackScreen reads.
        if (!screenNames.contains(screenName)) {
            screenNames.add(screenName);
        }
    }

    /**
     * A null argument leaves that id untouched, so ensureVisit can renew only the visit. The
     * timestamp is written only together with a new visit id.
     */
    private static void saveVisitIds(UUID visitorId, UUID visitId) {
        SharedPreferences.Editor editor = GlobalState.getInstance().getSharedPreferences(sSHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        if (visitorId != null){
            editor.putString(sVISITOR_ID, "" + visitorId);
        }
        if (visitId != null) {
            editor.putString(sVISIT_ID, "" + visitId);
            editor.putLong(sVISIT_ID_UPDATED_AT, System.currentTimeMillis());
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getVisitId call right after this already sees the new values.
        editor.apply();
    }

    /**
     * Initialize all analytics tools we need
     */
    public static void initialize(Context context) {
        // The context must be an Application, or this cast throws ClassCastException. AppsFlyer
        // starts first, then Firebase, then the GoogleAnalytics instance that getTracker needs.
        initAppsFlyer((Application) context);
        initFirebase(context);
        initTracker(context);
    }

    /**
     * Reports revenue to AppsFlyer in US dollars and starts tracking with the key from the
     * appsflyer_key resource.
     */
    public static void initAppsFlyer(Application application) {
        AppsFlyerLib.getInstance().setCurrencyCode("USD");
        AppsFlyerLib.getInstance().startTracking(
                application,
                GlobalState.getInstance().getResources().getString(R.string.appsflyer_key));
    }

    public static void initFirebase(Context context) {
        if (firebaseAnalytics == null) {
            // Obtain the FirebaseAnalytics
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static void initTracker(Context context) {
        if (analytics == null) {
            analytics = GoogleAnalytics.getInstance(context);
        }
    }

    /**
     * Returns true when it has just created a visit, which tells postVisit to announce it. A
     * missing visitor id creates both ids at once; otherwise only the visit id is renewed, when it
     * is missing or older than the interval.
     */
    private static boolean ensureVisit() {
        if (getVisitorId() == null) {
            saveVisitIds(UUID.randomUUID(), UUID.randomUUID());
            return true;
        }

        long nowTime = System.currentTimeMillis();
        // Four hours in milliseconds, 14,400,000, which fits in an int. The timestamp is set only
        // when a visit id is created, so a visit ends four hours after it began however active the
        // user is; an id saved 5 hours ago (18,000,000 ms) is replaced on the next event.
        int visitInterval = (1000 * 60 * 60 * 4);
        if (getVisitId() == null || (nowTime - getVisitIdUpdatedAt()) > visitInterval) {
            saveVisitIds(null, UUID.randomUUID());
            return true;
        }

        return false;
    }

    private static void postEvent(JSONObject params) {
        // Runs first so a new visit's ids are already saved when this request's headers are read,
        // and its visit post is queued ahead of the event.
        postVisit();
        // The host resource is joined directly with the path, so it has to end with a slash.
        String url = GlobalState.getInstance().getResources().getString(R.string.obrevik_server_host) + "ahoy/events";
        AhoyObjectRequest postRequest = new AhoyObjectRequest(Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    // Successful responses are ignored; only failures are reported.
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AnalyticsWrapper.reportError("Event Post Failure", "" + error.getMessage(), error);
                    }
                }
        );
        GlobalState.getInstance().addRequest(postRequest);
    }

    private static void postVisit() {
        // Posts only when ensureVisit started a new visit, so an event within a running visit adds
        // no visit request.
        if (!ensureVisit()) return;

        String url = GlobalState.getInstance().getResources().getString(R.string.obrevik_server_host) + "ahoy/visits";
        JSONObject params = new JSONObject();
        try {
            params.put("platform", sPLATFORM);
            params.put("app_version", sAPP_VERSION);
            // The SDK level is sent as a string, for example "29".
            params.put("os_version", "" + Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            AnalyticsWrapper.reportError("Params building for Visit Failure", "" + e.getMessage(), e);
        }

        AhoyObjectRequest postRequest = new AhoyObjectRequest(Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AnalyticsWrapper.reportError("Visit Post Failure", "" + error.getMessage(), error);
                    }
                }
        );
        GlobalState.getInstance().addRequest(postRequest);
    }

    public static void trackPurchase(String label) {
        Map<String, Object> appsFlyerParams = new HashMap<>();
        // A label with no paid value still records a purchase, with revenue 0.
        appsFlyerParams.put(AFInAppEventParameterName.REVENUE, getPaidValue(label));
        AppsFlyerLib.getInstance().trackEvent(GlobalState.getInstance().getApplicationContext(), AFInAppEventType.PURCHASE, appsFlyerParams);
    }

    /* label could be paidProperty or paidAccount */
    public static void trackCall(int property_id, int market_id, String label) {
        JSONObject params = new JSONObject();
        try {
            params.put("name", "$event");
            JSONObject properties = new JSONObject();
            properties.put("property_id", property_id);
            properties.put("market_id", market_id);
            properties.put("category", "Call landlord");
            properties.put("action", "Call - Native");
            properties.put("currency", "USD");
            // value is 4, 3 or 0 from getPaidValue, with the currency fixed to USD.
            properties.put("value", getPaidValue(label));
            params.put("properties", properties);
        } catch (JSONException e) {
            AnalyticsWrapper.reportError("Params building for trackCall Failure", "" + e.getMessage(), e);
        }
        // The server receives this call twice: once as the plain event from trackEvent, and once
        // with the property, market and value fields built above. A null label is sent as the text
        // "null".
        trackEvent("Call landlord", "Call - Native", "" + label);
        postEvent(params);
    }

    /**
     * Sends one event to three places: a Google Analytics hit, an AppsFlyer event named after the
     * category with action and label as values, and an Ahoy event post. getTracker must be usable
     * here, so initTracker has to have run.
     */
    public static void trackEvent(String category, String action, String label) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
        getTracker().send(builder.build());

        Map<String, Object> appsFlyerParams = new HashMap<>();
        appsFlyerParams.put("action", action);
        appsFlyerParams.put("label", label);
        AppsFlyerLib.getInstance().trackEvent(GlobalState.getInstance().getApplicationContext(), category, appsFlyerParams);

        postEvent(buildEventParams(category, action, label));
    }

    public static void reportError(String action, String label, Exception exception) {
        // With an exception only its localized message is logged and action and label are dropped;
        // logFirebaseEvent relies on this by passing null for both.
        if (exception == null) {
            String error = "action: " + action + " label: " + label;
            FirebaseCrashlytics.getInstance().log(error);
        } else {
            FirebaseCrashlytics.getInstance().log(exception.getLocalizedMessage());
        }
    }

    public static void logFirebaseEvent(String event, Bundle params) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(event, params);
        } else {
            // The event is not queued for later; only a Crashlytics log line records that it was
            // not sent.
            reportError(null, null, new Exception("Firebase Analytics was null when tracking event: " + event));
        }
    }

    /**
     * Firebase lead events carry the same value as purchases, in USD, so an unknown label logs a
     * lead worth 0.
     */
    public static void trackLead(String label) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, getPaidValue(label));
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        logFirebaseEvent(FirebaseAnalytics.Event.GENERATE_LEAD, params);
    }

    public static void trackLeadWithPurchase(String label) {
        // This tracks the lead that a user has generated.
        AnalyticsWrapper.trackLead(label);

        // This tracks the money (purchase) paid for generating a lead
        AnalyticsWrapper.trackPurchase(label);
    }

    /**
     * Null or empty names send nothing. The tracker keeps the screen name for later hits, and the
     * Ahoy screen post also runs the visit check.
     */
    public static void trackScreen(String screenName) {
        if (screenName == null || screenName.length() <= 0 ) {
            return;
        }

        Tracker tracker = getTracker();
        tracker.setScreenName(screenName);
        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();

        if (screenNames != null && screenNames.size() > 0) {
            // Custom dimension 2 gets the last name in screenNames, which is the most recent
            // screen seen for the first time, and can be the current one if addScreenName already
            // ran for it.
            screenViewBuilder.setCustomDimension(2, screenNames.get(screenNames.size() - 1));
        }

        tracker.send(screenViewBuilder.build());
        postEvent(buildScreenParams(screenName));
    }
}
