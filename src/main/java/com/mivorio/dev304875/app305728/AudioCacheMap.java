/*
 * Stores CacheItem values by URI in a HashMap and implements AudioCacheStore over it. Each setter
 * copies the current item, or starts a new one, in a CacheItemBuilder through edit, changes one
 * field and puts the rebuilt item back under the URI. The map moves between screens and the loader
 * and saver services as a Parcelable. It writes the folder, then a count, then each URI followed
 * by its CacheItem parcel, in the order CREATOR reads them back.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache of one screen: a CacheItem per URI, with the folder the files go in. An unknown
 * URI gets an entry the first time it is written.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap("");
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel parcel) {
            AudioCacheMap map = new AudioCacheMap(parcel.readString());
            // Reads the count written by writeToParcel and then that many URI and item pairs; a
            // count of zero leaves the map empty.
            for (int i = parcel.readInt(); i > 0; i--)
                map.items.put(parcel.readString(), (CacheItem) CacheItem.CREATOR.createFromParcel(parcel));
            return map;
        }

        public Object[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    final String folder;
    /**
     * Package-visible so AudioCacheLoader and AudioCacheSaver fill and walk it directly.
     */
    final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    /**
     * Files go in an "audio" subfolder of the app's cache directory.
     */
    AudioCacheMap(Context context) {
        this(new File(context.getCacheDir(), "audio").getPath());
    }

    private AudioCacheMap(String folder) {
        this.folder = folder;
    }

    private CacheItemBuilder edit(String uri) {
        CacheItem item = items.get(uri);
        if (item != null)
            return new CacheItemBuilder(item);
        CacheItemBuilder builder = new CacheItemBuilder();
        // A new entry takes the next id by count: with three entries stored, a fourth URI gets id
        // 4, which getName then uses as the file name prefix.
        builder.id = items.size() + 1;
        return builder;
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // Unknown URIs read as CacheItem.empty() rather than null, so isCached, getStatus and
        // getPath need no null check.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheFolder() {
        return folder;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * A download at 100 percent leaves the entry's file downloaded; any other progress does not.
     */
    @Override
    public void setProgress(String uri, int progress) {
        setDownloaded(uri, progress >= 100);
    }

    @Override
    public void setItem(String uri, int progressPercent, CacheItemState status) {
        // Progress is applied before status, so a listener that looks the item up from
        // onStatusChange finds the downloaded flag already set.
        setProgress(uri, progressPercent);
        setStatus(uri, status);
    }

    @Override
    public void setStatus(String uri, CacheItemState status) {
        CacheItemBuilder builder = edit(uri);
        builder.state = status;
        items.put(uri, builder.build());
        // Only status changes are reported; setPath and setDownloaded notify no one.
        if (listener != null)
            listener.onStatusChange(uri, status);
    }

    @Override
    public void setPath(String uri, String path) {
        CacheItemBuilder builder = edit(uri);
        builder.path = path;
        items.put(uri, builder.build());
    }

    @Override
    public void setDownloaded(String uri, boolean downloaded) {
        CacheItemBuilder builder = edit(uri);
        builder.cached = downloaded;
        items.put(uri, builder.build());
    }

    @Override
    public boolean contains(String uri) {
        // True only for URIs written at least once; getItem's empty fallback does not count.
        return items.containsKey(uri);
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).isDownloaded();
    }

    @Override
    public CacheItemState getStatus(String uri) {
        return getItem(uri).getState();
    }

    @Override
    public String getPath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public String getName(String uri) {
        CacheItem item = items.get(uri);
        // Unlike getItem, an unknown URI gives an empty name. Example: entry id 2 for a URL ending
        // in /song.mp3 gives "2-song.mp3".
        return item != null ? item.id + "-" + URLUtil.guessFileName(uri, null, null) : "";
    }

    @Override
    public String createPath(String uri) {
        return new File(folder, getName(uri)).getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(folder);
        parcel.writeInt(items.size());
        // HashMap order is arbitrary, but each URI is written right before its item, so CREATOR
        // rebuilds the same pairs.
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            parcel.writeString(entry.getKey());
            entry.getValue().writeToParcel(parcel, flags);
        }
    }
}
