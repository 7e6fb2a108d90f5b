package com.mivorio.dev304875.app305728;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from AudioCacheLoader. Only broadcasts naming service.loadingFile count, so
 * results from an earlier or duplicate load are ignored. Every outcome clears the load flags, so
 * the same file can be requested again.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService i_service)
    {
        super();
        service = i_service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev304875.app305728.AudioCacheLoader.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
            if(filename != null && filename.equals(service.loadingFile))
            {
                service.loadedFile = filename;
                // The loaded map replaces the live one, so all later store calls on the service
                // act on it.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev304875.app305728.extra.AUDIO_CACHE");
                if(filename.equals(service.pendingFile))
                    service.pendingFile = "";
                // The new map is a different object, so it needs its own listener.
                service.cache.setListener(new ServiceCacheListener(service));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else
        if("com.mivorio.dev304875.app305728.AudioCacheLoader.broadcast.CANCELLED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
            if(filename != null && filename.equals(service.loadingFile))
            {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else
        if("com.mivorio.dev304875.app305728.AudioCacheLoader.broadcast.ERROR".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
            if(filename != null && filename.equals(service.loadingFile))
            {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
