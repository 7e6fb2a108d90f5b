/*
 * Uses an InnerListView as the refreshable child and puts the pull header inside it as a
 * non-selectable first header row, so the header scrolls with the list.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView: the pull header is the list's header row 0.
 */
public class PullToRefreshListView extends PullToRefreshBase {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((ListView) refreshableView).addHeaderView(header, null, false);
        ((ListView) refreshableView).setHeaderDividersEnabled(false);
    }

    @Override
    protected final View createRefreshableView(Context context, AttributeSet attrs) {
        return new InnerListView(this, context, attrs);
    }

    @Override
    protected final boolean isReadyForPull() {
        ListView list = (ListView) refreshableView;
        // Ready only when row 0 is the first visible one and its top is not scrolled above the
        // list padding, or when the list has no children.
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    public void setEmptyView(View view) {
        ((EmptyViewSetter) refreshableView).applyEmptyView(view);
    }
}
