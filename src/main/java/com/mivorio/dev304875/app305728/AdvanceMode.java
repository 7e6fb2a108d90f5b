package com.mivorio.dev304875.app305728;

/**
 * Why a playlist moves on: a user's command, or the end of the track.
 */
enum AdvanceMode {
	MANUAL,
	AUTOMATIC
}
