/*
 * When the dialog it listens to is cancelled, clears the activity's showingTrackInfo flag, so the
 * track info is no longer marked as shown.
 */
package com.mivorio.dev304875.app305728;

import android.content.DialogInterface;

final class ClearFlagOnCancel
    implements android.content.DialogInterface.OnCancelListener {

    final Radio44754 activity;

    ClearFlagOnCancel(Radio44754 radio)
    {
        activity = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }
}
