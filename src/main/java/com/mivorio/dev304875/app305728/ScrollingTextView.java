package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView  {

	/*
	 * these constructors are used when creating the View via a layout file
	 */

	public ScrollingTextView(Context context) {
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(Context context, AttributeSet ats, int defaultStyle) {
		super(context, ats, defaultStyle);
	}

	 /*
	  * The marquee only scrolls while the view is focused, so always report
	  * being focused and ignore focus losses.
	  */
	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Focus losses are dropped so the marquee keeps scrolling; gains still reach TextView.
		if (focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		// Same rule for window focus: only gains are passed on.
		if (focused)
			super.onWindowFocusChanged(focused);
	}
}
