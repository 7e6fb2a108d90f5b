/*
 * Builds parser rules that feed an ItemSaver. A TextRule hands a path's text to setValue under its
 * key, and an ItemRule brackets each item with beginItem and endItem. The user object the parser
 * passes to each rule's callback must be that ItemSaver.
 */
package com.mivorio.dev304875.app305728;

import com.a.a.a.a;
import com.a.a.a.c;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a FeedRules set into parser rules: a text rule per field path, a tag rule for "ITEM",
 * the set's extra rules, its media rules when media is on, its group rules for YouTube feeds.
 */
final class ParserFactory {

    /**
     * Each field path entry maps an ItemSaver key to a path; the ITEM entry marks where items open
     * and close. mediaContent is passed for both media-rule flags.
     */
    public void addRules(ArrayList rules, FeedRules feedRules, boolean media, boolean youTube, boolean mediaContent) {
        Iterator it = feedRules.getFieldPaths().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if ("ITEM".equals(entry.getKey()))
                rules.add(new ItemRule((String) entry.getValue()));
            else
                addTextRule(rules, (String) entry.getKey(), (String) entry.getValue());
        }
        // Extra, media and group rules are appended after the field rules, in that order.
        feedRules.addExtraRules(rules);
        if (media)
            feedRules.addMediaRules(rules, mediaContent, mediaContent);
        if (youTube)
            feedRules.addGroupRules(rules);
    }

    public static void addTextRule(ArrayList rules, String key, String path) {
        rules.add(new TextRule(key, path));
    }

    static final class TextRule extends a {
        private final String key;

        TextRule(String key, String path) {
            super(c.CHARACTER, path);
            this.key = key;
        }

        /**
         * Casts the user object to ItemSaver; any other object throws ClassCastException.
         */
        @Override
        public final void a(String text, Object userObject) {
            ((ItemSaver) userObject).setValue(key, text);
        }
    }

    static final class ItemRule extends a {
        ItemRule(String path) {
            super(c.TAG, path);
        }

        /**
         * A start tag opens a new item and the matching end tag writes it out, so the ITEM path
         * must match each item element.
         */
        @Override
        public final void a(boolean isStartTag, Object userObject) {
            if (isStartTag)
                ((ItemSaver) userObject).beginItem();
            else
                ((ItemSaver) userObject).endItem();
        }
    }
}
