package com.mivorio.dev304875.app305728;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

/**
 * Shows one RSS feed in a pull-to-refresh ListView. The feed URL, row layout and list view reach
 * RSSActivityBase through the overrides below.
 */
public class Rss46155 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private PullToRefreshListView mPullRefreshListView;

    private boolean showText = true;
    private boolean showMedia = false;

    LinkAction displayMode = LinkAction.SHOW_RSS_CONTENT;

    private Parcelable listState = null;

    // header and footer adjust
    private int itemOffset = 0; //header or footer adjustment

    // 0 for standard layout, 1 for card layout
    private int layoutMode = 0;


    @Override
    protected final LinkAction getContentMode() {
        return displayMode;
    }

    @Override
    protected final void setAdapter(RssAdapter rssAdapter) {
        if(mPullRefreshListView != null) {
            ListView listView = (ListView) mPullRefreshListView.getRefreshableView();

            if(listView != null)
                listView.setAdapter(rssAdapter);
        }
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss46155_rss_feed_url);
    }

    @Override
    protected final boolean isShowingText() {
        return showText;
    }

    @Override
    protected final boolean isShowingMedia() {
        return showMedia;
    }

    @Override
    protected final int getEntryLayoutRes() {
        // A media row is chosen whenever text or media is shown. With the current
        // values (showText on, layoutMode 0) this returns rss_media_entry_row.
        return !showText && !showMedia ? (layoutMode == 1 ? R.layout.rss_entry_row_card : R.layout.rss_entry_row) : (layoutMode == 1 ? R.layout.rss_media_entry_row_card : R.layout.rss_media_entry_row);
    }

    @Override
    protected final ListView getListView() {
        return mPullRefreshListView != null ? (ListView) mPullRefreshListView.getRefreshableView() : null;
    }

    @Override
    protected final String getFeedType() {
        return "RSS";
    }

    /**
     * Does nothing until onCreate has found the pull-to-refresh list.
     */
    @Override
    protected final void startRefreshing() {
        if(mPullRefreshListView != null)
            mPullRefreshListView.setRefreshing();
    }

    @Override
    protected final void stopRefreshing() {
        if(mPullRefreshListView != null)
            mPullRefreshListView.onRefreshComplete();
    }

    @Override
    protected final Class getContentActivityClass() {
        return RSSClassicContentActivity.class;
    }

    /**
     * The layout and listeners are set up before super.onCreate. Until mPullRefreshListView is
     * assigned, getListView returns null and setAdapter does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.rss_list_rss46155);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        // list positions are shifted by one for the header row
        itemOffset--;

        // Setup Pull Refresh Listener
        if(mPullRefreshListView != null) {
            // Pull down to refresh
            mPullRefreshListView.setOnRefreshListener(new RefreshListener(this));

            // Set a listener to be invoked when an item in the list is either clicked or long-pressed
            final ListView listView = (ListView) mPullRefreshListView.getRefreshableView();
            if (listView != null) {
                if(layoutMode == 0) {
                    ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.list_divider_color));

                    listView.setDivider(color);
                    // setDividerHeight takes pixels, so this is 2 px at any screen density.
                    listView.setDividerHeight(2);
                } else if(layoutMode == 1) {
                    listView.setDivider(null);
                    listView.setDividerHeight(0);
                }
                listView.setOnItemLongClickListener(this);
                listView.setOnItemClickListener(this);
            }
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    // interface OnItemClickListener

    /**
     * Callback method to be invoked when an item in this ListView has
     * been clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param listView     The ListView where the click happened
     * @param view     The view within the ListView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // itemOffset is -1, so a tap on list position 1, the first row below the header, opens
        // feed item 0.
        openItem(itemOffset + position);
    }


    // interface OnItemLongClickListener

    /**
     * Callback method to be invoked when an item in this view has been
     * clicked and held.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param listView The AbsListView where the click happened
     * @param view     The view within the AbsListView that was clicked
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     * @return true if the callback consumed the long click, false otherwise
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> listView, View view, int position, long id) {
        showItemOptions(itemOffset + position);
        // Returning true consumes the long press, so no click is delivered for it.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Held until onResume, after the list has been set up in onCreate, and applied there.
        listState = savedInstanceState.getParcelable("listState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        if(listState != null) {
            if(mPullRefreshListView != null)
                ((ListView) mPullRefreshListView.getRefreshableView()).onRestoreInstanceState(listState);
            // Cleared so a later resume without a restore does not jump back to the old position.
            listState = null;
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if(mPullRefreshListView != null)
            listState = ((ListView)mPullRefreshListView.getRefreshableView()).onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
    }
}
