package com.mivorio.dev304875.app305728;

/**
 * Fetches a feed screen's feed again when its list is pulled down.
 */
final class RefreshListener implements PullToRefreshBase.OnRefreshListener {
    final RSSActivityBase activity;

    RefreshListener(RSSActivityBase activity) {
        this.activity = activity;
    }

    public final void onRefresh() {
        activity.requestFeed();
    }
}
