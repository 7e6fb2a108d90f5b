/*
 * Runs on the IntentService worker thread as the write half of AudioCacheLoader. The map arrives
 * as a parcel extra, and each entry becomes an object with id, state name, cached flag and path
 * under its URI key. The JSON text is written as UTF-8 in private mode, which replaces any earlier
 * file of that name.
 */
package com.mivorio.dev304875.app305728;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONObject;

import java.io.OutputStream;
import java.util.Map;

/**
 * Writes the AUDIO_CACHE map it is given into the app's file FILENAME as JSON, one object per URI,
 * and broadcasts SAVED or ERROR with the filename.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev304875.app305728.extra.AUDIO_CACHE");
        String result = "SAVED";
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, CacheItem> entry : map.items.entrySet()) {
                CacheItem item = entry.getValue();
                JSONObject object = new JSONObject();
                object.put("id", item.id);
                object.put("state", item.state.name());
                object.put("cached", item.cached);
                object.put("path", item.path);
                json.put(entry.getKey(), object);
            }
            // The file is opened only after the JSON is fully built, so a failure while building
            // leaves the earlier file as it was.
            OutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Any exception yields ERROR, including a missing map extra, which makes the loop
            // throw.
            result = "ERROR";
        }
        // The action ends in SAVED or ERROR, taken from result.
        Intent broadcast = new Intent("com.mivorio.dev304875.app305728.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
