package com.mivorio.dev304875.app305728;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors FileDownloader progress into the cache entries and rebroadcasts it under the AudioCache
 * actions. Events whose URI is empty or missing from the current map are dropped. A download that
 * finishes after a load has replaced the map therefore changes nothing.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService i_service)
    {
        super();
        service = i_service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev304875.app305728.FileDownloader.broadcast.DOWNLOADING".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && service.cache.contains(uri))
            {
                String toPath = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.TO_PATH");
                service.cache.setStatus(uri, CacheItemState.DOWNLOADING);
                service.broadcastDownloading(uri, toPath);
            }
        }
        if("com.mivorio.dev304875.app305728.FileDownloader.broadcast.DOWNLOADED".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && service.cache.contains(uri))
            {
                String toPath = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.TO_PATH");
                service.cache.setDownloaded(uri, true);
                service.cache.setStatus(uri, CacheItemState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev304875.app305728.extra.AUTOPLAY", false);
                service.broadcastDownloaded(uri, toPath, autoplay);
            }
        } else
        if("com.mivorio.dev304875.app305728.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FROM_URI");
            // A cancel only updates the status; no AudioCache broadcast is sent for it.
            if(uri != null && uri.length() > 0 && service.cache.contains(uri))
                service.cache.setStatus(uri, CacheItemState.CANCELLED);
        } else
        if("com.mivorio.dev304875.app305728.FileDownloader.broadcast.ERROR".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && service.cache.contains(uri))
            {
                service.cache.setStatus(uri, CacheItemState.ERROR);
                String error_message = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.ERROR_MESSAGE");
                // A non-empty message is sent with the URI in the error broadcast. Without one, the
                // generic error with an empty FILE is sent.
                if(error_message != null && error_message.length() > 0)
                    service.broadcastErrorMessage(uri, error_message);
                else
                    service.broadcastError();
            }
        }
    }
}
