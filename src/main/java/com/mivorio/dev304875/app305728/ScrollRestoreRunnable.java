package com.mivorio.dev304875.app305728;

import android.widget.ScrollView;

/**
 * This class scrolls the view back to the saved track
 * information scroll position.
 */

final class ScrollRestoreRunnable implements Runnable {
	final Radio44757 radio;
	final ScrollView scrollView;

	ScrollRestoreRunnable(Radio44757 activity, ScrollView sView) {
		radio = activity;
		scrollView = sView;
	}

	@Override
	public final void run() {
		// trackInfoScrollY is read when this runs, not when the Runnable was made; x is always 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
