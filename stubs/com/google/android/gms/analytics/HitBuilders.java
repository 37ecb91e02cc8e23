// Stand-in for Google's analytics service (com.google.android.gms.analytics), not served here.
// build() gives the hit as a map of its fields and its kind.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * build() gives plain field names such as "category", with a "kind" entry for the hit type, unlike
 * the library, whose hit maps use parameter keys such as "&t" and "&ec".
 */
public class HitBuilders {
    static class HitBuilder {
        final Map<String, String> fields = new LinkedHashMap<>();

        HitBuilder(String kind) {
            fields.put("kind", kind);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }
    }

    public static class ExceptionBuilder extends HitBuilder {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            fields.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            fields.put("fatal", String.valueOf(fatal));
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
