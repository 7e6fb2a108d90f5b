package com.mivorio.dev304875.app305728;

import android.widget.ScrollView;

/**
 * This class scrolls the view back to the saved track
 * information scroll position.
 */

final class ScrollToPositionRunnable implements Runnable {
	final Radio44756 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable(Radio44756 activity, ScrollView sView) {
		radio = activity;
		scrollView = sView;
	}

	@Override
	public final void run() {
		// trackInfoScrollY is read when this runs, not when the Runnable was made; x is always 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
