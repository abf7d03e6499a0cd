package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK, which no registry here serves: the app only fetches the
 * instance, and nothing is collected or sent.
 */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /**
     * Ignores the context, which the real SDK uses to set itself up.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
