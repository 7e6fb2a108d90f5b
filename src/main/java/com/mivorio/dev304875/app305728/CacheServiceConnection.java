package com.mivorio.dev304875.app305728;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the cache service and switches it to this activity's cache file as soon as it connects.
 * On disconnect, cacheBound and the service are cleared.
 */
final class CacheServiceConnection
    implements ServiceConnection {

    final Radio44754 activity;

    CacheServiceConnection(Radio44754 radio)
    {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheBound = true;
        activity.audioCacheService.switchCache("Radio44754_cache.dat");
        activity.refreshCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheBound = false;
        activity.audioCacheService = null;
    }
}
