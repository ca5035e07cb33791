/*
 * Stand-in for Google Play services' analytics hit builders (see GoogleAnalytics.java): a hit is
 * a plain map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>(mHit);
            // Keys here are plain names such as "type" and "category"; the Play services builders
            // use measurement-protocol keys such as "&t" and "&ec".
            hit.put("type", "event");
            return hit;
        }
    }
}
