/*
 * Keeps feed channels and their items in a two-table SQLite database and serves both tables under
 * one content provider authority. The URI picks the table, and query, insert, update and delete
 * pass selection and values straight to SQLite. The database opens lazily through the helper made
 * in onCreate, and the helper's own onCreate builds both tables the first time it opens. channelId
 * looks a channel up by its url through the content resolver and inserts a row when none matches,
 * returning the row id either way.
 */
package com.mivorio.dev304875.app305728;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores feed channels (their URL and image) and the items RssService saves for them.
 */
public class RssProvider extends ContentProvider {
    static final String AUTHORITY = "com.mivorio.dev304875.app305728.rss";
    static final Uri CHANNELS_URI = Uri.parse("content://" + AUTHORITY + "/channels");
    static final Uri ITEMS_URI = Uri.parse("content://" + AUTHORITY + "/items");

    /**
     * Maps the two paths to codes 0 and 1; any other path gives NO_MATCH, which table() turns into
     * an IllegalArgumentException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "channels", 0);
        MATCHER.addURI(AUTHORITY, "items", 1);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Version 1 database whose onUpgrade does nothing, so raising the version leaves the
        // existing tables as they are.
        helper = new SQLiteOpenHelper(getContext(), "rss.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // url is UNIQUE, which is why channelId looks a url up before inserting it.
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, image TEXT)");
                db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, position INTEGER,"
                        + " title TEXT, link TEXT, pubdate TEXT, description TEXT, encoded TEXT, thumb TEXT, media_link TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case 0:
                return "channels";
            case 1:
                return "items";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        // Items come back in their stored position order, with ties broken by row id, unless the
        // caller gave an order; channels keep SQLite's default order.
        if (sortOrder == null && table.equals("items"))
            sortOrder = "position, _id";
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the table URI, e.g. id 5 on the items URI gives
        // .../items/5; SQLiteDatabase.insert reports failure as -1, and that value is appended as
        // is.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives, e.g., vnd.android.cursor.dir/vnd.<authority>.items; every URI names a whole
        // table, so only directory types occur.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    /**
     * The id of the channel row for a feed URL, made on first use.
     */
    static long channelId(Context context, String url) {
        Cursor cursor = context.getContentResolver().query(CHANNELS_URI, new String[] {"_id"}, "url = ?", new String[] {url}, null);
        try {
            // Only the first row is read, and since url is unique there is at most one.
            if (cursor.moveToFirst())
                return cursor.getLong(0);
        } finally {
            // Closed in finally, so the cursor is released even when getLong throws.
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        // parseId reads the id back from the URI that insert returned with the new row id
        // appended.
        return ContentUris.parseId(context.getContentResolver().insert(CHANNELS_URI, values));
    }
}
