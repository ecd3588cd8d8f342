// Stand-in for Google Analytics' HitBuilders (not served by any registry here): builds the
// parameter maps that Tracker.send() records. "&t" holds the hit type.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> params = new LinkedHashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(params);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> params = new LinkedHashMap<>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        /** Stored under "&cd" + index, e.g. "&cd2". */
        public ScreenViewBuilder setCustomDimension(int index, String value) {
            params.put("&cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(params);
        }
    }
}
