/*
 * Sets how Playlist.moveToNext picks the next track: in order, or at random.
 */
package com.mivorio.dev304875.app305728;

enum PlaylistMode {
	SEQUENTIAL,
	/**
	 * With two or more tracks, the random pick never lands on the current track again.
	 */
	SHUFFLE
}
