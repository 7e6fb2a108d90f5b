/*
 * Queries every stored item of the channel named in the launching intent and hands that cursor to
 * a pager adapter, one entry per page. The pager jumps to the tapped position only on a fresh
 * start, so a restored pager keeps its page. The activity owns the cursor and closes it in
 * onDestroy, and it keeps the intent's content mode in contentMode.
 */
package com.mivorio.dev304875.app305728;

import android.database.Cursor;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Pages through the stored entries of a channel, opened at the one tapped in the list.
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
    LinkAction contentMode;
    private Cursor cursor;

    /** The entry's full content when the feed has it, else its description. */
    static String getDescription(Cursor cursor) {
        String encoded = cursor.getString(cursor.getColumnIndexOrThrow("encoded"));
        // An empty encoded value counts as missing, just like null: for example, an encoded value
        // of "" returns the description column.
        return encoded != null && encoded.length() > 0 ? encoded : cursor.getString(cursor.getColumnIndexOrThrow("description"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_content);
        Bundle extras = getIntent().getExtras();
        long channelId = extras.getLong("CHANNEL_ID");
        contentMode = (LinkAction) extras.getSerializable("CONTENT_MODE");
        cursor = getContentResolver().query(RssProvider.ITEMS_URI, null, "channel_id = ?", new String[] {String.valueOf(channelId)}, null);
        WebViewPager pager = (WebViewPager) findViewById(R.id.rss_content_pager);
        pager.setAdapter(new RssContentPagerAdapter(this, this, getSupportFragmentManager(), cursor));
        if (savedInstanceState == null)
            pager.setCurrentItem(extras.getInt("POSITION"));
    }

    @Override
    protected void onDestroy() {
        cursor.close();
        super.onDestroy();
    }
}
