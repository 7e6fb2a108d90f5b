package com.mivorio.dev304875.app305728;

/**
 * Holds one item's text fields, position and an ItemSaver. Strings start empty, not null, and
 * position starts at 0.
 */
final class ParamHolder {
    final ItemSaver saver;
    String category;
    String description;
    String imageUrl;
    String link;
    int position;
    String pubDate;
    String title;

    ParamHolder(ItemSaver saver) {
        this.saver = saver;
        this.title = "";
        this.link = "";
        this.description = "";
        this.pubDate = "";
        this.imageUrl = "";
        this.category = "";
        this.position = 0;
    }
}
