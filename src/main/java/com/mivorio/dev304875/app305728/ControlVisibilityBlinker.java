package com.mivorio.dev304875.app305728;

import android.view.View;

/**
 * Each run toggles the visibility of the current time view,
 * making it blink.
 */

final class ControlVisibilityBlinker implements Runnable {
    final Radio44756 radio;

    ControlVisibilityBlinker(Radio44756 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // blinkVisible gives the state shown on this run and is flipped afterwards, so runs
            // alternate. A null view leaves the flag unchanged.
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = (!radio.blinkVisible);
        }
    }
}
