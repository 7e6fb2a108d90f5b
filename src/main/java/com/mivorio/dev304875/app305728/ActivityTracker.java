package com.mivorio.dev304875.app305728;

import android.app.Activity;
import android.util.Log;

/**
 * The lifecycle half of the analytics stand-in: it keeps how many screens are started and which
 * one is in front, and logs each change.
 */
final class ActivityTracker {
    private static final String TAG = "ActivityTracker";
    private static int started;
    private static String resumed;

    static void onCreate(Activity activity) {
        Log.i(TAG, "create " + activity.getClass().getSimpleName());
    }

    static void onStart(Activity activity) {
        started++;
        Log.i(TAG, "start " + activity.getClass().getSimpleName() + ", started " + started);
    }

    static void onResume(Activity activity) {
        resumed = activity.getClass().getSimpleName();
        Log.i(TAG, "resume " + resumed);
    }

    static void pause() {
        Log.i(TAG, "leaving " + resumed);
    }

    static void onPause(Activity activity) {
        resumed = null;
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    static void restart() {
        Log.i(TAG, "restart, started " + started);
    }

    static void stop() {
        started--;
        Log.i(TAG, "stop, started " + started);
    }

    static void onBackPressed(Activity activity) {
        Log.i(TAG, "back " + activity.getClass().getSimpleName());
    }

    static void onDestroy(Activity activity) {
        Log.i(TAG, "destroy " + activity.getClass().getSimpleName());
    }
}
