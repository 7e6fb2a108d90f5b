/*
 * When the dialog is cancelled and a track-info loader exists, cancels it with true, clears the
 * loader and the pending item, and removes dialog 3; with no loader nothing happens.
 */
package com.mivorio.dev304875.app305728;

import android.content.DialogInterface;

final class CancelLoadingListener
    implements android.content.DialogInterface.OnCancelListener {

    final Radio44754 activity;

    CancelLoadingListener(Radio44754 radio)
    {
        activity = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.trackInfoLoader != null)
        {
            activity.trackInfoLoader.cancel(true);
            activity.trackInfoLoader = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
