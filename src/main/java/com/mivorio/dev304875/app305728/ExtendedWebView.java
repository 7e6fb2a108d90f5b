package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells its pager whether it can still scroll its page sideways.
 */
public class ExtendedWebView extends WebView {
    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the page can scroll in the direction of dx (positive: toward its right edge). */
    final boolean canScrollBy(int dx) {
        return canScrollHorizontally(dx);
    }
}
