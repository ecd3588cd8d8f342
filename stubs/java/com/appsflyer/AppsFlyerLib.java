// Stand-in for AppsFlyer's SDK (not served by any registry here): records tracked events and
// settings, and answers sendDeepLinkData() from the launching intent's URI, posted to the main
// thread the way the real service answers later.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    private static final List<TrackedEvent> trackedEvents = new ArrayList<>();

    private String currencyCode;
    private String devKey;
    private Application application;
    private AppsFlyerConversionListener conversionListener;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void startTracking(Application application, String devKey) {
        this.application = application;
        this.devKey = devKey;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Map<String, Object> copy = values == null ? null
                : Collections.unmodifiableMap(new LinkedHashMap<>(values));
        synchronized (trackedEvents) {
            trackedEvents.add(new TrackedEvent(eventName, copy));
        }
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        this.conversionListener = listener;
    }

    /**
     * If the activity was launched with a data URI, posts its query parameters (name -> first
     * value) to the registered listener's onAppOpenAttribution. Without data nothing is called.
     */
    public void sendDeepLinkData(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        Uri uri = intent == null ? null : intent.getData();
        final AppsFlyerConversionListener listener = conversionListener;
        if (uri == null || listener == null) {
            return;
        }
        final Map<String, String> params = new LinkedHashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAppOpenAttribution(params));
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDevKey() {
        return devKey;
    }

    public Application getApplication() {
        return application;
    }

    public AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    /** Events passed to trackEvent() since the last reset, oldest first. */
    public static List<TrackedEvent> getTrackedEvents() {
        synchronized (trackedEvents) {
            return new ArrayList<>(trackedEvents);
        }
    }

    /** Forgets the recorded events and the singleton's settings and listener. */
    public static synchronized void reset() {
        synchronized (trackedEvents) {
            trackedEvents.clear();
        }
        instance = null;
    }

    /** One recorded trackEvent call. */
    public static final class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }
}
