package com.mivorio.dev304875.app305728;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a dialog button is clicked.
 */

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio44757 radio;

	TrackInfoOkListener(Radio44757 activity) {
		radio = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		radio.showingTrackInfo = false;
	}
}
