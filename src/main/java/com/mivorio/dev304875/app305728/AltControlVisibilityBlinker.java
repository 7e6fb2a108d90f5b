package com.mivorio.dev304875.app305728;

import android.view.View;

/**
 * Each run toggles the visibility of the current time view,
 * making it blink.
 */

final class AltControlVisibilityBlinker implements Runnable {
    final Radio44757 radio;

    AltControlVisibilityBlinker(Radio44757 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // blinkVisible gives the state shown on this run and is flipped afterwards, so runs
            // alternate and other readers of that flag see it change.
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = (!radio.blinkVisible);
        }
    }
}
