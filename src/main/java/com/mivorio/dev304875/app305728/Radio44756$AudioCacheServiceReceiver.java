/*
 * Declares a broadcast receiver for the radio screen with a package-visible activity field that no
 * constructor sets.
 */
package com.mivorio.dev304875.app305728;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive does nothing.
 */
public class Radio44756$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio44756 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
