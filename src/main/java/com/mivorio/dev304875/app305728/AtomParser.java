package com.mivorio.dev304875.app305728;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules for entries of an Atom feed. The entry link is an attribute, so the link rule is added
 * whether media is on or not.
 */
final class AtomParser extends FeedRules {
    static final String ATOM = "[http://www.w3.org/2005/Atom]";

    @Override
    public final Map getFieldPaths() {
        Map map = new HashMap();
        map.put("title", getBasePath() + "/" + ATOM + "title");
        map.put("description", getBasePath() + "/" + ATOM + "summary");
        map.put("encoded", getBasePath() + "/" + ATOM + "content");
        map.put("pubdate", getBasePath() + "/" + ATOM + "published");
        map.put("updated", getBasePath() + "/" + ATOM + "updated");
        map.put("channel_image", "/" + ATOM + "feed/" + ATOM + "logo");
        map.put("ITEM", getBasePath());
        return map;
    }

    @Override
    public final void addExtraRules(ArrayList rules) {
        rules.add(new AtomLinkRule(this, c.ATTRIBUTE, getBasePath() + "/" + ATOM + "link", new String[] {
            "type", "rel", "href"
        }));
    }

    @Override
    public final String getBasePath() {
        return "/" + ATOM + "feed/" + ATOM + "entry";
    }
}
