package com.mivorio.dev304875.app305728;

import android.widget.Toast;

/**
 * This Runnable is responsible for displaying
 * a Toast about not being able to extract track information.
 */

final class TrackInfoMissingRunnable implements Runnable {
    final Radio44757 radio;

    TrackInfoMissingRunnable(Radio44757 activity) {
        radio = activity;
    }

    /**
     * Closes the wait dialog and shows a long toast; the track info fields and showingTrackInfo
     * are left unchanged.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
