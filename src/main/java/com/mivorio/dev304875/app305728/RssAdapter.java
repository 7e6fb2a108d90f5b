/*
 * Extends CursorAdapter, so rows are inflated through newView and filled through bindView from the
 * current cursor row. ThumbTask fetches thumbnails on the thread pool and keeps them in a shared
 * LruCache of 40 entries keyed by URL. Each image view's tag holds the URL its row currently
 * wants, so a late download lands only in a row that still shows that item.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * Binds stored feed items to the row layout: title, date, description text when shown, and the
 * thumbnail in rows that have an image view, loaded off the main thread.
 */
final class RssAdapter extends CursorAdapter {
    /**
     * Static, so thumbnails outlive any single adapter; the limit counts entries, because sizeOf
     * is not overridden.
     */
    private static final LruCache thumbs = new LruCache(40);

    private final int layoutRes;
    private final boolean showText;

    RssAdapter(Context context, Cursor cursor, int layoutRes, boolean showText) {
        // Flags 0 register no content observer, so data changes appear only when the owner
        // supplies a new cursor.
        super(context, cursor, 0);
        this.layoutRes = layoutRes;
        this.showText = showText;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.rss_entry_title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

        String pubdate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
        // A missing pubdate leaves the date empty; formatDate gets the current time as its
        // reference point.
        Date date = pubdate == null ? null : DateUtil.parseDate(pubdate);
        ((TextView) view.findViewById(R.id.rss_entry_date)).setText(date == null ? "" : DateUtil.formatDate(date, new Date()));

        TextView description = (TextView) view.findViewById(R.id.rss_entry_description);
        String html = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        description.setVisibility(showText && html != null && html.length() > 0 ? View.VISIBLE : View.GONE);
        if (html != null)
            description.setText(Html.fromHtml(html).toString().replace('\uFFFC', ' ').trim());

        ImageView thumbView = (ImageView) view.findViewById(R.id.rss_entry_thumb);
        if (thumbView != null) {
            String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
            // The tag is set before any load, so an older task for a recycled row sees a different
            // URL and leaves the image alone.
            thumbView.setTag(thumb);
            // A recycled row is cleared, or given the cached bitmap at once, before any download
            // finishes.
            thumbView.setImageBitmap(thumb == null ? null : (Bitmap) thumbs.get(thumb));
            thumbView.setVisibility(thumb == null || thumb.length() == 0 ? View.GONE : View.VISIBLE);
            // Only thumbnails missing from the cache start a download.
            if (thumb != null && thumb.length() > 0 && thumbs.get(thumb) == null)
                new ThumbTask(thumbView, thumb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    static final class ThumbTask extends AsyncTask {
        private final ImageView view;
        private final String url;

        ThumbTask(ImageView view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Any failure, such as a malformed URL or undecodable data, yields null, which
            // onPostExecute ignores.
            try {
                InputStream in = new URL(url).openStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            if (bitmap == null)
                return;
            // The bitmap is cached even when its row has moved on, so the next bind for that URL
            // finds it at once.
            thumbs.put(url, bitmap);
            if (url.equals(view.getTag()))
                view.setImageBitmap((Bitmap) bitmap);
        }
    }
}
