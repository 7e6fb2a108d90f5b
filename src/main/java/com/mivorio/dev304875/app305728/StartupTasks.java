package com.mivorio.dev304875.app305728;

import android.app.Activity;

/**
 * The hook the radio screens call when they are created; the app has no startup work of its own.
 */
final class StartupTasks {

    static void run(Activity activity) {
    }
}
