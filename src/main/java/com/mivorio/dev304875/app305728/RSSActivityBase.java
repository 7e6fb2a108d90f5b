/*
 * Base for feed screens. onCreate looks up the channel id for the subclass's feed URL, binds an
 * RssAdapter to a cursor of that channel's stored items and, on a fresh start, asks RssService to
 * fetch the feed. A broadcast receiver shows the refresh indicator when a fetch for this URL
 * starts and swaps in a fresh cursor when a feed is processed. Subclasses supply the URL, layout,
 * list, content mode and refresh indicator, and they route tapped and long-pressed rows to
 * openItem and showItemOptions.
 */
package com.mivorio.dev304875.app305728;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * A feed screen: fetches its feed through RssService, lists the stored entries, opens a tapped
 * entry as the content mode says and offers a long-pressed entry's options.
 */
abstract class RSSActivityBase extends SherlockFragmentActivity {
    /**
     * FEED_STARTING is matched against this screen's URL through its URL extra.
     */
    static final String FEED_STARTING = "com.mivorio.dev304875.app305728.intent.action.FEED_STARTING";
    static final String FEED_PROCESSED = "com.mivorio.dev304875.app305728.intent.action.FEED_PROCESSED";

    /**
     * Row id of this feed's channel in RssProvider; every item query and content intent is keyed
     * by it.
     */
    private long channelId;
    private RssAdapter adapter;

    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FEED_STARTING.equals(intent.getAction())) {
                if (getFeedUrl().equals(intent.getStringExtra("URL")))
                    startRefreshing();
            } else {
                // Any other broadcast is FEED_PROCESSED, which is not checked against the URL, so
                // every processed feed requeries this channel's items.
                adapter.changeCursor(queryItems());
                stopRefreshing();
            }
        }
    };

    protected abstract LinkAction getContentMode();

    protected abstract void setAdapter(RssAdapter adapter);

    protected abstract String getFeedUrl();

    protected abstract boolean isShowingText();

    protected abstract boolean isShowingMedia();

    protected abstract int getEntryLayoutRes();

    protected abstract ListView getListView();

    protected abstract String getFeedType();

    protected abstract void startRefreshing();

    protected abstract void stopRefreshing();

    protected abstract Class getContentActivityClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelId = RssProvider.channelId(this, getFeedUrl());
        adapter = new RssAdapter(this, queryItems(), getEntryLayoutRes(), isShowingText());
        setAdapter(adapter);

        IntentFilter filter = new IntentFilter(FEED_STARTING);
        filter.addAction(FEED_PROCESSED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered through AudioCacheService's helper; onDestroy unregisters it.
        AudioCacheService.registerAppReceiver(this, feedReceiver, filter);

        // Only on a fresh start; after a configuration change the stored items are shown without
        // fetching again.
        if (savedInstanceState == null)
            requestFeed();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(feedReceiver);
        // Detaches the adapter from its cursor before the activity goes.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    private Cursor queryItems() {
        // The channel id is passed as a selection argument rather than built into the string.
        return getContentResolver().query(RssProvider.ITEMS_URI, null, "channel_id = ?", new String[] {String.valueOf(channelId)}, null);
    }

    /** Asks RssService to fetch and store the feed again. */
    final void requestFeed() {
        String url = getFeedUrl();
        Intent intent = new Intent(this, RssService.class);
        intent.putExtra("URL", url);
        intent.putExtra("CHANNEL_ID", channelId);
        // Media is wanted whenever the screens pick a media row.
        intent.putExtra("MEDIA_SUPPORT", isShowingText() || isShowingMedia());
        // The service is told about Flickr and YouTube feeds by a plain substring test on the URL.
        intent.putExtra("FLICKR_ACTIVITY", url.contains("flickr.com"));
        intent.putExtra("YOU_TUBE_FEED", url.contains("youtube.com"));
        startService(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            requestFeed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens entry {@code position} of the list as the content mode says. */
    protected final void openItem(int position) {
        Cursor cursor = adapter.getCursor();
        // A missing cursor or a position past its rows does nothing.
        if (cursor == null || !cursor.moveToPosition(position))
            return;
        // The switch map turns the content mode's ordinal into case numbers: 1 and 2 open the
        // content activity at this position, 3 opens the entry's link, and any other mode does
        // nothing.
        switch (ActionSwitchMap.LINK_ACTION_CASES[getContentMode().ordinal()]) {
            case 1:
            case 2:
                Intent intent = new Intent(this, getContentActivityClass());
                intent.putExtra("CHANNEL_ID", channelId);
                intent.putExtra("POSITION", position);
                intent.putExtra("CONTENT_MODE", getContentMode());
                startActivity(intent);
                break;
            case 3:
                IntentHelper.openUrl(this, cursor.getString(cursor.getColumnIndexOrThrow("link")));
                break;
        }
    }

    /** Offers entry {@code position}'s options: open it, open its link in the browser, share it. */
    protected final void showItemOptions(final int position) {
        Cursor cursor = adapter.getCursor();
        if (cursor == null || !cursor.moveToPosition(position))
            return;
        // Read now, while the cursor stands on the row, because the dialog's click runs later.
        final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(R.array.rss_entry_options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the options array: 0 opens the entry, 1 opens
                        // the link, any other index shares.
                        if (which == 0) {
                            openItem(position);
                        } else if (which == 1) {
                            IntentHelper.openUrl(RSSActivityBase.this, link);
                        } else {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_SUBJECT, title);
                            share.putExtra(Intent.EXTRA_TEXT, link);
                            startActivity(Intent.createChooser(share, getString(R.string.rss_share_title)));
                        }
                    }
                })
                .show();
    }
}
