package com.mivorio.dev304875.app305728;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from AudioCacheSaver, accepting only broadcasts for service.savingFile. Saved,
 * cancelled and failed saves all end the same way: the flags are cleared, then the file left
 * pending by switchCache is loaded. A failed save therefore never blocks a cache switch.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService i_service)
    {
        super();
        service = i_service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev304875.app305728.AudioCacheSaver.broadcast.SAVED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
            if(filename != null && filename.equals(service.savingFile))
            {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFile = "";
                if(service.pendingFile != null && service.pendingFile.length() > 0)
                {
                    service.startLoad(service.pendingFile);
                    // startLoad already clears pendingFile when it starts the load; this also
                    // clears it when the load was skipped as a duplicate.
                    service.pendingFile = "";
                }
            }
        } else
        if("com.mivorio.dev304875.app305728.AudioCacheSaver.broadcast.CANCELLED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
            if(filename != null && filename.equals(service.savingFile))
            {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";
                if(service.pendingFile != null && service.pendingFile.length() > 0)
                {
                    service.startLoad(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else
        if("com.mivorio.dev304875.app305728.AudioCacheSaver.broadcast.ERROR".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
            if(filename != null && filename.equals(service.savingFile))
            {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if(service.pendingFile != null && service.pendingFile.length() > 0)
                {
                    service.startLoad(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
