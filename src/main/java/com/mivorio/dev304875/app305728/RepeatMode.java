/*
 * Repeat settings: off, one track, or all tracks.
 */
package com.mivorio.dev304875.app305728;

enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
