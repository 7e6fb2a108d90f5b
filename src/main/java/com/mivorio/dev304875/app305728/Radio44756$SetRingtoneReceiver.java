/*
 * Receives the ringtone service's set and error broadcasts for the radio screen. onReceive
 * compares the action with both names but changes no activity state and shows nothing.
 */
package com.mivorio.dev304875.app305728;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44756$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio44756 activity;

    public Radio44756$SetRingtoneReceiver(Radio44756 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev304875.app305728.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev304875.app305728.SetRingtoneService.ERROR".equals(action);
        }

    }
}
