/*
 * A ViewPager that asks an ExtendedWebView whether it can scroll before paging.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager {
    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ExtendedWebView) {
            ExtendedWebView wv = (ExtendedWebView)v;
            // The drag delta is negated, so while the web view can still scroll its content, the
            // pager does not change page.
            return wv.canScrollBy(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
