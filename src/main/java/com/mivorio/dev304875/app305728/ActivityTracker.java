/*
 * Each method writes one info line to the Android log under the ActivityTracker tag and keeps no
 * state, so calls may come in any order or be repeated. Methods given an Activity add its simple
 * class name, so a class named PlayerActivity logs "resume PlayerActivity". pause, restart and
 * stop take no screen and log a fixed word, so their lines do not say which screen they came from.
 */
package com.mivorio.dev304875.app305728;

import android.app.Activity;
import android.util.Log;

/**
 * The lifecycle half of the analytics stand-in: it logs each lifecycle step a screen hands it.
 */
final class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    static void onCreate(Activity activity) {
        Log.i(TAG, "create " + activity.getClass().getSimpleName());
    }

    static void onStart(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    /**
     * Logs "leaving" rather than "pause"; onPause is the variant that names the screen.
     */
    static void pause() {
        Log.i(TAG, "leaving");
    }

    static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    static void restart() {
        Log.i(TAG, "restart");
    }

    static void stop() {
        Log.i(TAG, "stop");
    }

    static void onBackPressed(Activity activity) {
        Log.i(TAG, "back " + activity.getClass().getSimpleName());
    }

    static void onDestroy(Activity activity) {
        Log.i(TAG, "destroy " + activity.getClass().getSimpleName());
    }
}
