package com.mivorio.dev304875.app305728;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Work done each time a screen is created: counts the starts and keeps the time of the first.
 */
final class StartupTasks {

    static void run(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("com.mivorio.dev304875.app305728.Startup", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("starts", settings.getInt("starts", 0) + 1);
        if (!settings.contains("firstStart")) {
            editor.putLong("firstStart", System.currentTimeMillis());
        }
        editor.apply();
    }
}
