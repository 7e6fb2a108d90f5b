/*
 * Receives parser callbacks for each item in the order beginItem, then setValue calls, then
 * endItem. Values arriving outside an item are dropped, except the channel image, which updates
 * the channel row at once. Items get positions 0, 1, 2 and so on in arrival order, and the item
 * count also decides when the old rows are deleted.
 */
package com.mivorio.dev304875.app305728;

import android.content.ContentResolver;
import android.content.ContentValues;

/**
 * Collects one item's values from the parser's rules and stores a row per item for its channel.
 * The first item of a fetch replaces the channel's earlier rows.
 */
final class ItemSaver {
    /**
     * Reset for each item. Besides being stored, the thumbnail may also be placed in front of the
     * description in endItem.
     */
    String thumb = "";

    private final ContentResolver resolver;
    private final long channelId;
    private final boolean media;
    private final boolean prependImages;

    /**
     * Null between items; setValue uses this to ignore fields that arrive outside an item.
     */
    private ParamHolder item = null;
    private String encoded = "";
    private String mediaLink = "";
    private String updated = "";
    /**
     * Number of items seen in this fetch. Zero means none has begun, so the channel's old rows are
     * still present.
     */
    private int count = 0;

    ItemSaver(ContentResolver resolver, long channelId, boolean media, boolean prependImages) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.media = media;
        this.prependImages = prependImages;
    }

    void beginItem() {
        // Deleted only when the first item begins, so a fetch that yields no items keeps the
        // channel's earlier rows.
        if (count == 0)
            resolver.delete(RssProvider.ITEMS_URI, "channel_id = ?", new String[] {String.valueOf(channelId)});
        item = new ParamHolder(this);
        // Post-increment, so the first item gets position 0.
        item.position = count++;
        // These per-item values live on the saver, not on the ParamHolder, so they must be cleared
        // here.
        thumb = "";
        encoded = "";
        mediaLink = "";
        updated = "";
    }

    void endItem() {
        // Requires a prior beginItem, because item is null otherwise.
        String description = item.description;
        // Example: thumb a.jpg with description Text gives <img src="a.jpg"/><br/>Text.
        if (prependImages && thumb.length() > 0)
            description = "<img src=\"" + thumb + "\"/><br/>" + description;
        ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("position", item.position);
        values.put("title", item.title);
        values.put("link", item.link);
        // When no pubdate was set (an empty pubDate), the updated value is stored instead.
        values.put("pubdate", item.pubDate.length() > 0 ? item.pubDate : updated);
        values.put("description", description);
        values.put("encoded", encoded);
        values.put("thumb", thumb);
        values.put("media_link", mediaLink);
        resolver.insert(RssProvider.ITEMS_URI, values);
        // Clearing the item makes setValue ignore fields until the next beginItem.
        item = null;
    }

    public void setValue(String key, String value) {
        // Blank values are skipped, so an empty tag never overwrites an earlier value of the same
        // key.
        if (value == null || value.trim().length() == 0)
            return;
        value = value.trim();
        // Checked before the item test, so the channel image applies whether or not an item is
        // open.
        if (key.equals("channel_image")) {
            ContentValues values = new ContentValues();
            values.put("image", value);
            resolver.update(RssProvider.CHANNELS_URI, values, "_id = ?", new String[] {String.valueOf(channelId)});
        } else if (item == null) {
            return;
        } else if (key.equals("title")) {
            item.title = value;
        } else if (key.equals("link")) {
            item.link = value;
        } else if (key.equals("description")) {
            item.description = value;
        } else if (key.equals("pubdate")) {
            item.pubDate = value;
        } else if (key.equals("updated")) {
            updated = value;
        } else if (key.equals("encoded")) {
            encoded = value;
        } else if (key.equals("thumb") && media) {
            thumb = value;
        } else if (key.equals("media_link") && media) {
            mediaLink = value;
        }
    }
}
