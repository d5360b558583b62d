/*
 * Wraps Firebase Analytics in three methods. Each one packs its arguments into a Bundle and logs a
 * single event: screen_view, app_event or search. The package-private constructor takes the
 * Context used to obtain the FirebaseAnalytics instance.
 */
package com.app.blogpress.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's one tracker: screen views, events and searches, all sent to Firebase Analytics.
 */
public class AnalyticsTracker {

    private final FirebaseAnalytics analytics;

    AnalyticsTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void trackScreenView(Activity activity, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        // A null activity is accepted and sends a null screen class instead of failing.
        bundle.putString("screen_class", activity == null ? null : activity.getClass().getSimpleName());
        analytics.logEvent("screen_view", bundle);
    }

    public void trackEvent(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        analytics.logEvent("app_event", bundle);
    }

    public void trackSearch(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("search_term", query);
        analytics.logEvent("search", bundle);
    }
}
