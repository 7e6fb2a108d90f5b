/*
 * Stores the bound AudioCacheService on the Radio44757 activity and marks it as bound. It then
 * points the service at that activity's cache file and refreshes the cache states. On disconnect,
 * it clears both the flag and the reference.
 */
package com.mivorio.dev304875.app305728;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the AudioCacheService to the Activity.
 */

final class AltCacheServiceConnection implements ServiceConnection {
	final Radio44757 radio;

	AltCacheServiceConnection(Radio44757 activity) {
		radio = activity;
	}

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder type makes this cast throw
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheBound = true;
        radio.audioCacheService.switchCache("Radio44757_cache.dat");
        radio.refreshCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        // Nulling the reference stops later calls through it from reaching a service that is gone.
        radio.audioCacheService = null;
    }
}
