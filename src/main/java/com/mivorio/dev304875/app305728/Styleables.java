package com.mivorio.dev304875.app305728;

/**
 * The app's declared styleables under the names the views read them by.
 */
final class Styleables {
	static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
