/*
 * Immutable, parcelable record of one audio cache entry, built from a CacheItemBuilder or read
 * back from a Parcel. writeToParcel and the Parcel constructor must keep the same field order: id,
 * the state by enum name, the downloaded flag as 0 or 1, then the path.
 */
package com.mivorio.dev304875.app305728;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache: its number in the map, its state, whether its file is
 * downloaded, and the file's path.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    /**
     * Built once from a default builder; empty() returns this same object on every call.
     */
    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    final int id;
    final CacheItemState state;
    final boolean cached;
    final String path;

    CacheItem(CacheItemBuilder builder) {
        id = builder.id;
        // A builder without a state yields NONE, so state is never null here and state.name() in
        // writeToParcel does not fail on it.
        state = builder.state != null ? builder.state : CacheItemState.NONE;
        cached = builder.cached;
        path = builder.path;
    }

    CacheItem(Parcel parcel) {
        id = parcel.readInt();
        // valueOf throws IllegalArgumentException if the string names no CacheItemState constant.
        state = CacheItemState.valueOf(parcel.readString());
        cached = parcel.readInt() != 0;
        path = parcel.readString();
    }

    public static CacheItem empty() {
        return EMPTY;
    }

    public boolean isDownloaded() {
        return cached;
    }

    public CacheItemState getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(state.name());
        parcel.writeInt(cached ? 1 : 0);
        parcel.writeString(path);
    }
}
