/*
 * Runs on the IntentService worker thread. It reads the whole file into memory and parses it as
 * one JSON object whose keys are URIs and whose values hold id, state, cached and path. It
 * rebuilds a CacheItem for each key into a new AudioCacheMap rooted in the app's cache folder,
 * then broadcasts that map with the requested filename echoed back.
 */
package com.mivorio.dev304875.app305728;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Reads the app's file FILENAME written by AudioCacheSaver and broadcasts LOADED with the map in
 * AUDIO_CACHE; a file not there yet loads as an empty map. An unreadable file broadcasts ERROR.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
        // The map is created before reading, so a missing file still broadcasts LOADED with an
        // empty map.
        AudioCacheMap map = new AudioCacheMap(this);
        Intent broadcast = new Intent("com.mivorio.dev304875.app305728.AudioCacheLoader.broadcast.LOADED");
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = openFileInput(filename);
            try {
                byte[] buffer = new byte[8192];
                // Copies 8 KB chunks until read returns a count that is not positive, which at end
                // of stream is -1.
                for (int n; (n = in.read(buffer)) > 0; )
                    bytes.write(buffer, 0, n);
            } finally {
                in.close();
            }
            // Decodes as UTF-8, the same encoding AudioCacheSaver writes.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            for (Iterator keys = json.keys(); keys.hasNext(); ) {
                String uri = (String) keys.next();
                JSONObject object = json.getJSONObject(uri);
                CacheItemBuilder builder = new CacheItemBuilder();
                builder.id = object.getInt("id");
                // valueOf throws on a state name that CacheItemState lacks; the generic catch then
                // turns the broadcast into ERROR.
                builder.state = CacheItemState.valueOf(object.getString("state"));
                builder.cached = object.getBoolean("cached");
                builder.path = object.getString("path");
                map.items.put(uri, builder.build());
            }
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            // Only the action changes, so entries parsed before the failure still travel in the
            // map sent with ERROR.
            broadcast.setAction("com.mivorio.dev304875.app305728.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.AUDIO_CACHE", map);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
