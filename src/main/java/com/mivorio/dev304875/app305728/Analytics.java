package com.mivorio.dev304875.app305728;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics service, which the app has no access to here: it only logs the
 * sessions, screens and events it is given.
 */
final class Analytics {
    private static final String TAG = "Analytics";

    static void startSession(Activity activity) {
        Log.i(TAG, "session start " + activity.getClass().getSimpleName());
    }

    static void endSession(Activity activity) {
        Log.i(TAG, "session end " + activity.getClass().getSimpleName());
    }

    static void trackScreen(Activity activity, String screen) {
        Log.i(TAG, "screen " + screen + " " + activity.getClass().getSimpleName());
    }

    static void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label);
    }

    static void logEvent(String category, String action, String label) {
        Log.i(TAG, "log " + category + "/" + action + "/" + label);
    }
}
