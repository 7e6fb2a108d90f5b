package com.mivorio.dev304875.app305728;

import java.util.Locale;

/**
 * The kind of a track entry, named in a screen's track_types array: a live stream URL, an asset in
 * the playlist's folder, a file (a path or a remote URL), or a .pls playlist file on a server
 * that is expanded into its streams.
 */
enum TrackType {
	STREAM,
	ASSET,
	FILE,
	PLS;

	static TrackType of(String name) {
		return valueOf(name.trim().toUpperCase(Locale.US));
	}

	boolean isLiveStream() {
		return this == STREAM;
	}

	boolean isLocal() {
		return this == ASSET;
	}

	boolean isExpandable() {
		return this == PLS;
	}
}
