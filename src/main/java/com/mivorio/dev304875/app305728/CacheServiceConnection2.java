package com.mivorio.dev304875.app305728;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the AudioCacheService to the Activity.
 */

final class CacheServiceConnection2 implements ServiceConnection {
	final Radio44756 radio;

	CacheServiceConnection2(Radio44756 activity) {
		radio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		radio.audioCacheService = (AudioCacheService) binder.getService();
		radio.cacheBound = true;
		// Each activity class uses its own cache file name, so later lookups go to this activity's
		// cache.
		radio.audioCacheService.switchCache("Radio44756_cache.dat");
		Radio44756.currentPlaybackMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The bound flag is cleared before onCacheServiceLost runs.
		radio.cacheBound = false;
		Radio44756.onCacheServiceLost(radio);
		Radio44756.currentPlaybackMode();
	}
}
