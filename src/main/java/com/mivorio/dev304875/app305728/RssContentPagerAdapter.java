/*
 * Builds one RSSContentFragment for each cursor row. It reads title, link and description, plus a
 * publication date formatted against the current time. The activity's contentMode is read each
 * time a fragment is created.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

public final class RssContentPagerAdapter extends CursorPagerAdapter {
    final RSSClassicContentActivity activity;

    public RssContentPagerAdapter(RSSClassicContentActivity rssClassicContentActivity, Context context, FragmentManager fragmentManager, Cursor cursor) {
        super(context, fragmentManager, cursor);
        this.activity = rssClassicContentActivity;
    }

    @Override
    public final Fragment newFragment(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column.
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        String description = RSSClassicContentActivity.getDescription(cursor);
        String formattedDate = "";
        String dateString = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
        // A null or empty pubdate leaves the date as "".
        if (!(dateString == null || dateString.equals(""))) {
            Date originalDate = DateUtil.parseDate(dateString);
            Date create = new Date();
            // A date that fails to parse also leaves "".
            if (originalDate != null) {
                formattedDate = DateUtil.formatDate(originalDate, create);
            }
        }
        return RSSContentFragment.newInstance(title, link, description, formattedDate, this.activity.contentMode);
    }
}
