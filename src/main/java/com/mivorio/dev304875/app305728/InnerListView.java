/*
 * Inner ListView tied to a PullToRefreshListView. Public setEmptyView calls go to the owner, while
 * applyEmptyView reaches ListView's own implementation.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

final class InnerListView extends ListView implements EmptyViewSetter {
    final PullToRefreshListView owner;

    public InnerListView(PullToRefreshListView owner, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.owner = owner;
    }

    /**
     * Bypasses the override below and sets the empty view directly on this list.
     */
    public final void applyEmptyView(View view) {
        super.setEmptyView(view);
    }

    /**
     * Makes the protected View method public without changing its result.
     */
    public final ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    public final void setEmptyView(View view) {
        this.owner.setEmptyView(view);
    }
}
