/*
 * Unlike the other track-info tasks, it leaves trackInfoItem and trackInfoLoader unchanged and
 * does not set showingTrackInfo, and it shows no info dialog.
 */
package com.mivorio.dev304875.app305728;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast.
 */
final class UnableToGetInfoTask
    implements Runnable {

    final Radio44754 activity;

    UnableToGetInfoTask(Radio44754 radio)
    {
        activity = radio;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
