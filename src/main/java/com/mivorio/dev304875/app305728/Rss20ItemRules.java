/*
 * Supplies RSS 2.0 paths: item fields under /rss/channel/item, the channel image url and, when the
 * constructor flag is set, a MediaLinkRule for item media content.
 */
package com.mivorio.dev304875.app305728;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Rss20ItemRules extends FeedRules {
    private boolean mediaContentEnabled = false;

    public Rss20ItemRules(boolean mediaContentEnabled) {
        this.mediaContentEnabled = mediaContentEnabled;
    }

    @Override
    public final Map getFieldPaths() {
        // A new map is built on each call; the ITEM key maps to the item element itself.
        Map map = new HashMap();
        map.put("title", "/rss/channel/item/title");
        map.put("link", "/rss/channel/item/link");
        map.put("description", "/rss/channel/item/description");
        map.put("pubdate", "/rss/channel/item/pubDate");
        map.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
        map.put("ITEM", "/rss/channel/item");
        return map;
    }

    @Override
    public final void addExtraRules(ArrayList list) {
        // The channel image is outside the item base path, so it is added here and not in the
        // shared media rules.
        ParserFactory.addTextRule(list, "channel_image", "/rss/channel/image/url");

        if(mediaContentEnabled) {
            list.add(new MediaLinkRule(this, c.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", "url", "type"));
        }
    }

    @Override
    public final String getBasePath() {
        return "/rss/channel/item";
    }
}
