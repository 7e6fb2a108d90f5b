/*
 * On any click in the dialog, whatever the button index, clears the activity's showingTrackInfo
 * flag.
 */
package com.mivorio.dev304875.app305728;

import android.content.DialogInterface;

final class ClearFlagOnClick
    implements android.content.DialogInterface.OnClickListener {

    final Radio44754 activity;

    ClearFlagOnClick(Radio44754 radio)
    {
        activity = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }
}
